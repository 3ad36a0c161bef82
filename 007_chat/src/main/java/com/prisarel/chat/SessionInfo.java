/*
 * Holds a session's UUID and name and converts them to and from a JSONObject. The JSON key strings
 * are not literals: each stringSiteN method lazily links a MutableCallSite through the bootstrap
 * method c and invokes its target with a slot index and a long fingerprint. Method a turns such a
 * pair into text by decrypting a Base64 entry of encryptedStrings and caching the result in
 * decryptedCache. The static initializer sets the indices and fingerprints, sizes both arrays and
 * fills the table through initStrings. Linked sites and linkage errors are kept per slot in
 * CallSiteCache.cells, and the first stored entry is reused.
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

public class SessionInfo {

    /**
     * The constructor accepts null here; toJson then passes null to put instead of calling
     * toString, while fromJson either yields a parsed UUID or throws.
     */
    private final UUID uuid;
    private final String name;

    public UUID getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    /**
     * Both keys are resolved on every call, but a decrypts each slot only once, so later calls
     * only pay for the call-site dispatch.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        // keyIndexA is 0, so this key comes from slot 0, with fingerprint seedB2 ^ keyMaskD.
        jsonObject.put(stringSite0(keyIndexA, seedB2 ^ keyMaskD), uuid != null ? uuid.toString() : null);
        // keyIndexE works out to 1, so this key comes from slot 1, with fingerprint keyMaskF.
        jsonObject.put(stringSite1(keyIndexE, keyMaskF), name);
        return jsonObject;
    }

    /**
     * Neither argument is checked for null. toJson writes the UUID as text and the name as it is.
     */
    public SessionInfo(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    /**
     * The has test on slot 2's key picks whether slot 3's or slot 4's key is read. A missing key
     * makes getString throw JSONException, and malformed text makes UUID.fromString throw
     * IllegalArgumentException.
     */
    public static SessionInfo fromJson(JSONObject jsonObject) {
        // Indices here are keyIndexG = 2, keyIndexJ = 3 and keyIndexM = 4. Each XOR pair equals
        // seedB2 ^ keyMaskD because the initializer assigns the same two reversed constants to
        // every pair.
        UUID uuid = UUID.fromString(jsonObject.has(stringSite2(keyIndexG, keyMaskH ^ keyMaskI))
                ? jsonObject.getString(stringSite3(keyIndexJ, keyMaskK ^ keyMaskL))
                : jsonObject.getString(stringSite4(keyIndexM, keyMaskN ^ keyMaskO)));
        // The name is chosen the same way: the slot 5 test picks slot 6, where sessionFlags &
        // sessionMask is 6 & -1 = 6, or otherwise slot 7, from keyIndexV.
        String name = jsonObject.has(stringSite5(keyIndexP, keyMaskQ ^ keyMaskR))
                ? jsonObject.getString(stringSite6(sessionFlags & sessionMask, keyMaskU))
                : jsonObject.getString(stringSite7(keyIndexV, keyMaskW));
        return new SessionInfo(uuid, name);
    }

    // Encrypted string table
    private static String[] encryptedStrings;

    // String decryption cache
    private static String[] decryptedCache;

    // String table sizes and index parts
    private static int cacheSizeY;
    /**
     * Sets the length of decryptedCache; it must cover every slot index passed to a.
     */
    private static int keyCountX;
    /**
     * All bits are set, so AND-ing it with sessionFlags leaves that value unchanged.
     */
    private static int sessionMask;
    private static int sessionFlags;

    // String slot indices
    private static int keyIndexA = (0 >>> 182 | 0 << -182) & ~0;
    private static int keyIndexE;
    private static int keyIndexG;
    private static int keyIndexJ;
    private static int keyIndexM;
    private static int keyIndexP;
    private static int keyIndexV;

    // String decryption keys
    private static long seedB2;
    /**
     * Slots 0, 2, 3, 4 and 5 receive the XOR of two of these values. Slots 1, 6 and 7 receive F, U
     * or W, which all hold the same reversed constant.
     */
    private static long keyMaskD;
    private static long keyMaskF;
    private static long keyMaskH;
    private static long keyMaskI;
    private static long keyMaskK;
    private static long keyMaskL;
    private static long keyMaskN;
    private static long keyMaskO;
    private static long keyMaskQ;
    private static long keyMaskR;
    private static long keyMaskU;
    private static long keyMaskW;

    /**
     * Written only by initStrings, which derives that method's own eight-byte key from it.
     */
    private static long seedC2;

    // Looked up by name from the bootstrap method
    private static String a(int k, long i) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Folds the fingerprint with 33 and a fixed mask. The eight bytes of j then become the key
        // that decrypts slot k.
        long j = i ^ 33L ^ 0xf76bb77c992ddd57L;
        // The cache is checked by slot only, so after the first decryption a later call returns
        // the stored text whatever fingerprint it passes.
        if (decryptedCache[k] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                // The cipher and key factory are looked up again on each cache miss. A lookup
                // failure becomes a RuntimeException with a message from a helper.
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (39 + 29), (byte) (58 + 11), (byte) (71 + 12), (byte) (18 + 29), (byte) (62 + 5), (byte) (33 + 33), (byte) (33 + 34), (byte) (13 + 34), (byte) (54 + 26), (byte) (26 + 49), (byte) (56 + 11), (byte) (72 + 11), (byte) (52 + 1), (byte) (32 + 48), (byte) (56 + 41), (byte) (97 + 3), (byte) (9 + 91), (byte) (29 + 76), (byte) (109 + 1), (byte) (83 + 20)}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (2 + 66), (byte) (11 + 58), 83}, StandardCharsets.UTF_8));
            }
            catch (Exception ex) {
                throw new RuntimeException(StringDecoder.unwrap("\u013a\u0147\u0146\u0109\u0149\u0145\u0140\u0149\u0154\u0143\u0110\u0145\u014b\u0145\u0159\u0115\u047a\u04ae\u04ad\u04a7\u04ac\u04a9\u04b2\u04af\u0492", (byte) 44, 66));
            }
            // Bytes are taken big-endian. Shifting left by 8g and then right by 56 isolates byte
            // g, so j = 0x0102030405060708 gives 01, 02, up to 08.
            byte[] bytes = new byte[8];
            bytes[0] = (byte) (j >>> 56);
            for (int h = 8, g = 1; g < h; g++) {
                bytes[g] = (byte) (j << g * 8 >>> 56);
            }
            // DESKeySpec reads the first eight bytes of the array. The IV is a fresh eight-byte
            // array of zeros.
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(bytes)), new IvParameterSpec(new byte[8]));
            // Base64 text is decoded, decrypted and read as UTF-8. Padding or block-size failures
            // propagate, and the slot stays null so the next call retries.
            decryptedCache[k] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[k])), StandardCharsets.UTF_8);
        }
        return decryptedCache[k];
    }

    // Looked up by name from bootstrapHandle
    private static Object c(MethodHandles.Lookup lookup, String data, MethodType methodType) {
        // Finds a static method of this class by a name and descriptor built at run time, adapts
        // it with asType to the requested type, and wraps it in a MutableCallSite.
        try {
            return new MutableCallSite(
                    lookup.findStatic(
                            SessionInfo.class,
                            new String(new byte[]{(byte) (51 + 46)}, StandardCharsets.UTF_8),
                            MethodType.fromMethodDescriptorString(TextDecoder.unwrap("\u0139\u015b\u015d\u013d\u0161\u0180\u0178\u018e\u017a\u0149\u0187\u017d\u018b\u0185\u014e\u0173\u0195\u0194\u018c\u0192\u018c\u0161", (byte) 73, 66), SessionInfo.class.getClassLoader())
                    ).asType(methodType)
            );
        }
        catch (Exception e) {
            // The data argument, the name passed by a stringSite method, appears only in this
            // message, together with the requested type.
            throw new RuntimeException(MessageDecoder.unwrap("\u0174\u0181\u0180\u0143\u0183\u017f\u017a\u0183\u018e\u017d\u014a\u017f\u0185\u017f\u0193\u014f\u04b4\u04e8\u04e7\u04e1\u04e6\u04e3\u04ec\u04e9\u04cc\u0164", (byte) 73, 66) + data + LiteralDecoder.decode("\u014b", (byte) 73, 65) + methodType.toString(), e);
        }
    }

    static {
        // Long.reverse mirrors the bit order. These assignments must finish before toJson or
        // fromJson run, and class initialization guarantees that.
        seedB2 = Long.reverse(-8777586632928677706L);
        keyMaskD = Long.reverse(-8935141660703064064L);
        // 150 mod 32 is 22, so 2^22 >>> 22 gives 1. The left shift by 10 overflows to 0, so the
        // index is 1.
        keyIndexE = (4194304 >>> 150 | 4194304 << -150) & ~0;
        keyMaskF = Long.reverse(157555027774386358L);
        // Reversing 2^30 moves that bit to position 1, giving 2.
        keyIndexG = Integer.reverse(1073741824);
        keyMaskH = Long.reverse(-8777586632928677706L);
        keyMaskI = Long.reverse(-8935141660703064064L);
        // 0xC0000000 has bits 31 and 30 set; reversed they become bits 0 and 1, giving 3.
        keyIndexJ = Integer.reverse(-1073741824);
        keyMaskK = Long.reverse(-8777586632928677706L);
        keyMaskL = Long.reverse(-8935141660703064064L);
        // Reversing 2^29 gives 2^2 = 4.
        keyIndexM = Integer.reverse(536870912);
        keyMaskN = Long.reverse(-8777586632928677706L);
        keyMaskO = Long.reverse(-8935141660703064064L);
        // 152 mod 32 is 24, so 5·2^24 >>> 24 is 5. The left shift by 8 overflows to 0, so the
        // index is 5.
        keyIndexP = 83886080 >>> 152 | 83886080 << ~152 + 1;
        keyMaskQ = Long.reverse(-8777586632928677706L);
        keyMaskR = Long.reverse(-8935141660703064064L);
        // 0x60000000 reversed sets bits 1 and 2, giving 6.
        sessionFlags = Integer.reverse(1610612736);
        // Reversing all ones gives -1, which keeps every bit in the AND at fromJson.
        sessionMask = Integer.reverse(-1);
        keyMaskU = Long.reverse(157555027774386358L);
        // 0xE0000000 reversed sets bits 0, 1 and 2, giving 7.
        keyIndexV = Integer.reverse(-536870912);
        keyMaskW = Long.reverse(157555027774386358L);

        // Reversing 2^28 gives 2^3 = 8, so decryptedCache holds slots 0 to 7.
        keyCountX = Integer.reverse(268435456);
        // 194 mod 32 is 2, so 32 >>> 2 is 8. The shift left by 30 overflows to 0, so
        // encryptedStrings also has 8 slots.
        cacheSizeY = 32 >>> 194 | 32 << ~194 + 1;

        decryptedCache = new String[keyCountX];
        encryptedStrings = new String[cacheSizeY];
        // Called last because it writes into encryptedStrings, which must already be allocated at
        // length 8.
        initStrings();
    }

    private static void initStrings() {
        try {
            seedC2 = 7858087426642539617L;

            // The mask is the same one a uses, and the key bytes are laid out big-endian in the
            // same way.
            long c2 = seedC2 ^ 0xf76bb77c992ddd57L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (28 + 40), (byte) (64 + 5), (byte) (82 + 1), (byte) (39 + 8), (byte) (14 + 53), (byte) (43 + 23), (byte) (65 + 2), (byte) (41 + 6), (byte) (46 + 34), (byte) (29 + 46), (byte) (2 + 65), (byte) (16 + 67), (byte) (31 + 22), (byte) (27 + 53), (byte) (95 + 2), (byte) (59 + 41), (byte) (48 + 52), (byte) (35 + 70), (byte) (34 + 76), (byte) (45 + 58)}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory;
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (5 + 63), (byte) (63 + 6), (byte) (65 + 18)}, StandardCharsets.UTF_8));
            byte[] key = new byte[8];
            key[0] = (byte) (c2 >>> 56);
            for (int block = 8, s = 1; s < block; s++) {
                key[s] = (byte) (c2 << s * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            // With count at 1 the loop body runs once, for state 0. That case fills slots 0
            // through 7, and continue ends the iteration.
            int count = 1;
            for (int state = 0; state < count; state++) {
                switch (state) {
                    case 0:
                        // Each slot receives the text a helper returns for its own arguments; a
                        // later Base64-decodes and decrypts that text.
                        encryptedStrings[0] = ConstantDecoder.unwrap("\u00ce\u00fa\u00db\u0103\u00e5\u0102\u00d7\u00f8\u00e4\u00ff\u00e8\u00d5", (byte) 7, 66);
                        encryptedStrings[1] = CharDecoder.restore("\u040d\u043b\u0421\u0415\u041e\u0429\u0424\u043c\u0449\u0428\u040c\u0412", (byte) 7, 68);
                        encryptedStrings[2] = SymbolDecoder.decode("\u00ce\u00ff\u00f1\u00e0\u0105\u0104\u00df\u00c7\u00e2\u00de\u00ee\u00c7\u010f\u00fd\u0105\u00f4\u00f6\u00ce\u0105\u011a\u0113\u00e3\u00e0\u00e1", (byte) 7, 65);
                        encryptedStrings[3] = StringDecoder.unwrap("\u00ce\u00ff\u00f1\u00e0\u0105\u0104\u00df\u00c7\u00e2\u00de\u00ee\u00c7\u010f\u00fd\u0105\u00f4\u00f6\u00ce\u0105\u011a\u0113\u00e3\u00e0\u00e1", (byte) 7, 66);
                        encryptedStrings[4] = TokenDecoder.restore("\u040b\u0437\u0418\u0440\u0422\u043f\u0414\u0435\u0421\u043c\u0425\u0412", (byte) 7, 68);
                        encryptedStrings[5] = PhraseDecoder.unwrap("\u00f3\u00fe\u00e9\u00dc\u0107\u0100\u00e4\u010d\u00da\u00e7\u010c\u010e\u0110\u010c\u00d3\u00ff\u00e6\u00ee\u0107\u0105\u00f9\u00e3\u00e0\u00e1", (byte) 7, 66);
                        encryptedStrings[6] = WordDecoder.resolve("\u0529\u0534\u051f\u0512\u053d\u0536\u051a\u0543\u0510\u051d\u0542\u0544\u0546\u0542\u0509\u0535\u051c\u0524\u053d\u053b\u052f\u0519\u0516\u0517", (byte) 7, 70);
                        encryptedStrings[7] = TokenDecoder.restore("\u040d\u043b\u0421\u0415\u041e\u0429\u0424\u043c\u0449\u0428\u040c\u0412", (byte) 7, 68);
                        continue;
                    case 1:
                        encryptedStrings[0] = CharDecoder.unpack("\u0513\u0531\u053b\u0540\u050f\u051e\u051e\u053a\u0521\u0520\u0538\u050b", (byte) 7, 69);
                        encryptedStrings[1] = LabelDecoder.restore("\u040b\u0418\u0431\u0424\u0436\u0442\u0443\u0407\u0433\u0427\u043c\u0425\u0426\u041d\u0444\u0409\u0451\u0430\u0452\u0451\u0428\u0446\u041d\u041e", (byte) 7, 68);
                        encryptedStrings[2] = KeyDecoder.resolve("\u0504\u0535\u0527\u0516\u053b\u053a\u0515\u04fd\u0518\u0514\u0523\u052f\u0545\u053c\u0543\u0509\u0528\u053e\u0540\u054e\u054c\u0529\u0516\u0517", (byte) 7, 70);
                        encryptedStrings[3] = ConstantDecoder.restore("\u040b\u043c\u042e\u041d\u0442\u0441\u041c\u0404\u041f\u041b\u042b\u0439\u044f\u043e\u0419\u043a\u043e\u044e\u0449\u0451\u0410\u0430\u041d\u041e", (byte) 7, 68);
                        encryptedStrings[4] = LabelDecoder.unpack("\u0527\u053a\u0511\u04f9\u053c\u04fb\u0543\u0531\u0522\u051f\u0505\u050b", (byte) 7, 69);
                        encryptedStrings[5] = CharDecoder.unpack("\u0529\u0534\u051f\u0512\u053d\u0536\u051a\u0543\u0510\u051d\u0543\u0521\u0507\u0532\u0505\u051d\u052b\u054d\u051d\u051e\u053a\u053f\u0516\u0517", (byte) 7, 69);
                        encryptedStrings[6] = ValueDecoder.restore("\u0430\u043b\u0426\u0419\u0444\u043d\u0421\u044a\u0417\u0424\u0448\u0441\u0407\u0443\u0425\u044c\u040b\u044a\u044b\u040c\u0443\u0420\u041d\u041e", (byte) 7, 68);
                        encryptedStrings[7] = TextDecoder.unpack("\u050a\u0525\u051d\u052c\u0509\u050c\u051d\u0531\u0541\u050f\u0512\u050b", (byte) 7, 69);
                        continue;
                    case 2:
                        encryptedStrings[0] = KeyDecoder.resolve("\u0511\u053c\u0527\u0507\u0513\u0533\u0521\u04f9\u053f\u0545\u0521\u0505\u0541\u0528\u0535\u0536\u0543\u0540\u053d\u054d\u0551\u0529\u0516\u0517", (byte) 7, 70);
                        continue;
                    case 4:
                        encryptedStrings[0] = StringDecoder.decode("\u00e7\u00bd\u00f7\u00f6\u00d9\u0108\u00e2\u00fa\u00d8\u0110\u010b\u0103\u010b\u0110\u010b\u00cf\u00e2\u00d3\u0115\u0117\u00ed\u00e3\u00e0\u00e1", (byte) 7, 65);
                        continue;
                    default:
                        continue;
                }
            }
        }
        catch (Throwable ex) {
            // Any failure, checked or not, leaves unchanged. Because this runs during class
            // initialization, the JVM surfaces a non-Error as ExceptionInInitializerError.
            throw rethrow(ex);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 of the shared cache holds the handle to c, or the LinkageError from looking it
        // up.
        CallSiteCache cached = CallSiteCache.cells.get(1);
        if (cached == null) {
            try {
                // If two threads race, keep stores only the first entry, and both then use it.
                cached = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(SessionInfo.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // Reflective exceptions are converted so that only LinkageErrors are cached.
                cached = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(1, null, e);
            }
        }
        // A cached error is thrown again on every call instead of retrying the lookup.
        return (MethodHandle) cached.get();
    }

    private static MethodType bootstrapType() {
        // Matches c's parameters (Lookup, String, MethodType) and its Object return, as findStatic
        // needs the exact type.
        Class<?>[] parameters = new Class[3];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = String.class;
        parameters[2] = MethodType.class;
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType stringSiteType() {
        // The (int, long) String type that every stringSite target must have for invokeExact to
        // succeed.
        Class<?>[] parameters = new Class[2];
        parameters[0] = int.class;
        parameters[1] = long.class;
        return MethodType.methodType(String.class, parameters);
    }

    private static String stringSite0(int key, long fingerprint) {
        MethodHandle target;
        // Slot 0 is used only by this method. On first use the site is bootstrapped and its result
        // or LinkageError is stored.
        CallSiteCache cached = CallSiteCache.cells.get(0);
        if (cached == null) {
            try {
                // The arguments become args[0..2] in site, so args[2] is this type and the target
                // is checked against it.
                Object callSite = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringSiteType());
                cached = CallSiteCache.keep(0, callSite, null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(0, null, e);
            }
        }
        try {
            // A stored LinkageError is rethrown here and passed on unchanged.
            CallSite cs = (CallSite) cached.get();
            target = cs.getTarget();
            // invokeExact needs matching static types: int and long arguments and a cast to
            // String, as in stringSiteType.
            return (String) ((MethodHandle) target).invokeExact(key, fingerprint);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String stringSite1(int key, long fingerprint) {
        MethodHandle target;
        // Same steps as stringSite0, but cached in slot 2 of the shared cache.
        CallSiteCache cached = CallSiteCache.cells.get(2);
        if (cached == null) {
            try {
                Object callSite = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", stringSiteType());
                cached = CallSiteCache.keep(2, callSite, null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(2, null, e);
            }
        }
        try {
            CallSite cs = (CallSite) cached.get();
            target = cs.getTarget();
            return (String) ((MethodHandle) target).invokeExact(key, fingerprint);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String stringSite2(int key, long fingerprint) {
        MethodHandle target;
        // Same steps as stringSite0, cached in slot 3.
        CallSiteCache cached = CallSiteCache.cells.get(3);
        if (cached == null) {
            try {
                Object callSite = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringSiteType());
                cached = CallSiteCache.keep(3, callSite, null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(3, null, e);
            }
        }
        try {
            CallSite cs = (CallSite) cached.get();
            target = cs.getTarget();
            return (String) ((MethodHandle) target).invokeExact(key, fingerprint);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String stringSite3(int key, long fingerprint) {
        MethodHandle target;
        // Same steps as stringSite0, cached in slot 4.
        CallSiteCache cached = CallSiteCache.cells.get(4);
        if (cached == null) {
            try {
                Object callSite = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", stringSiteType());
                cached = CallSiteCache.keep(4, callSite, null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(4, null, e);
            }
        }
        try {
            CallSite cs = (CallSite) cached.get();
            target = cs.getTarget();
            return (String) ((MethodHandle) target).invokeExact(key, fingerprint);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String stringSite4(int key, long fingerprint) {
        MethodHandle target;
        // Same steps as stringSite0, cached in slot 5.
        CallSiteCache cached = CallSiteCache.cells.get(5);
        if (cached == null) {
            try {
                Object callSite = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", stringSiteType());
                cached = CallSiteCache.keep(5, callSite, null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(5, null, e);
            }
        }
        try {
            CallSite cs = (CallSite) cached.get();
            target = cs.getTarget();
            return (String) ((MethodHandle) target).invokeExact(key, fingerprint);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String stringSite5(int key, long fingerprint) {
        MethodHandle target;
        // Same steps as stringSite0, cached in slot 6.
        CallSiteCache cached = CallSiteCache.cells.get(6);
        if (cached == null) {
            try {
                Object callSite = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", stringSiteType());
                cached = CallSiteCache.keep(6, callSite, null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(6, null, e);
            }
        }
        try {
            CallSite cs = (CallSite) cached.get();
            target = cs.getTarget();
            return (String) ((MethodHandle) target).invokeExact(key, fingerprint);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String stringSite6(int key, long fingerprint) {
        MethodHandle target;
        // Same steps as stringSite0, cached in slot 7.
        CallSiteCache cached = CallSiteCache.cells.get(7);
        if (cached == null) {
            try {
                Object callSite = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", stringSiteType());
                cached = CallSiteCache.keep(7, callSite, null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(7, null, e);
            }
        }
        try {
            CallSite cs = (CallSite) cached.get();
            target = cs.getTarget();
            return (String) ((MethodHandle) target).invokeExact(key, fingerprint);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String stringSite7(int key, long fingerprint) {
        MethodHandle target;
        // Same steps as stringSite0, cached in slot 8, the last of the nine cells.
        CallSiteCache cached = CallSiteCache.cells.get(8);
        if (cached == null) {
            try {
                Object callSite = CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", stringSiteType());
                cached = CallSiteCache.keep(8, callSite, null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(8, null, e);
            }
        }
        try {
            CallSite cs = (CallSite) cached.get();
            target = cs.getTarget();
            return (String) ((MethodHandle) target).invokeExact(key, fingerprint);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * An immutable holder for either a linked value or the LinkageError that stopped linking; get
     * decides which one the caller sees.
     */
    private static final class CallSiteCache {
        /**
         * Slot 1 holds the bootstrap handle. Slot 0 and slots 2 to 8 hold the call sites of
         * stringSite0 through stringSite7.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(9);
        private final Object value;
        private final LinkageError error;

        private CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int slot, Object value, LinkageError error) {
            CallSiteCache fresh = new CallSiteCache(value, error);
            // compareAndSet from null makes the first entry permanent. The returned value is
            // whatever the slot holds afterwards, which may be another thread's entry.
            cells.compareAndSet(slot, null, fresh);
            return cells.get(slot);
        }

        Object get() {
            if (error != null) {
                // A stored error is thrown on every call and never cleared.
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                // Calls the bootstrap with the supplied arguments in order.
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The target's type must equal the requested type in args[2]; otherwise later
                // invokeExact calls would fail.
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                // Errors pass through as they are, and any other Throwable is wrapped in
                // BootstrapMethodError.
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Requires at least two parameters, with Lookup first, before invoking.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object value = bootstrap.invokeWithArguments(args);
                // The identity handle for the class in args[2] casts the value to that type. A
                // mismatch throws ClassCastException, which the catch below wraps.
                return MethodHandles.identity((Class<?>) args[2]).invoke(value);
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            Throwable cause = e.getCause();
            // A LinkageError cause is returned directly, without wrapping.
            if (cause instanceof LinkageError) {
                return (LinkageError) cause;
            }
            // The checks run in order, so the last matching type decides the error. The default is
            // IncompatibleClassChangeError.
            LinkageError result = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                result = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(e.getMessage());
            }
            // The cause is the original cause when there is one, otherwise the exception itself.
            result.initCause(e.getCause() == null ? e : e.getCause());
            return result;
        }

        /**
         * Rethrows t unchanged through the same erased cast as rethrow, so stringSite callers can
         * throw any Throwable from invokeExact without declaring it.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
