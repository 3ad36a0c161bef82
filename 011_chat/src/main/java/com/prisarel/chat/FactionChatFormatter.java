/*
 * Supplies Factions-based replacement values for chat text: given a Bukkit player and a
 * placeholder key, format returns faction tag, name, power, role or role prefix text, or null when
 * nothing applies. Every literal it needs, from the rule name to the text placed around a tag, is
 * kept as Base64 ciphertext in cipherTexts. The literals are fetched by index and key through the
 * decodeStringN methods, each of which links its own call site via the bootstrap c and ends in a,
 * which builds a DESKeySpec key, decrypts and caches per index. The static block must size and
 * fill the tables before the first decodeString call, which it makes itself to set startupString.
 */
package com.prisarel.chat;

import com.massivecraft.factions.Rel;
import com.massivecraft.factions.entity.Faction;
import com.massivecraft.factions.entity.MPlayer;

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

import org.bukkit.entity.Player;

/**
 * All fields are static, so every instance shares one decrypted-string cache and one set of links.
 * The int and long fields are inputs to the decodeStringN calls, paired by site number: an index
 * (one int, or the AND of an A and a B int) and a key (one long, or the XOR of an A and a B long).
 */
public class FactionChatFormatter implements ReplacementRule {
    private static int site12IntA;
    private static int site2Int;
    /**
     * Base64 ciphertexts, one per index accepted by a. The static block sizes this to
     * cipherTextCount, which is 32 (the bit-reverse of 2 to the 26th is 2 to the 5th), and
     * initCipherTexts fills slots 0 to 31.
     */
    private static String[] cipherTexts;
    private static int site0Int;
    private static int site30Int;
    private static long site8LongB;
    private static int site11IntB;
    /**
     * Decrypted from cipherTexts[31] during class initialization; being final, it is assigned
     * exactly once, as the last step of the static block.
     */
    private static final String startupString;
    private static long site20Long;
    private static int site19IntA;
    private static long site6LongA;
    private static int site20Int;
    private static int site5IntA;
    private static long site31LongB;
    private static int site23Int;
    private static long site11Long;
    private static long site24Long;
    private static long site23LongB;
    private static int site18Int;
    private static int site11Case;
    /**
     * Plaintext cache parallel to cipherTexts, also 32 slots. A null slot means that index has not
     * been decrypted yet, and a returns a filled slot without looking at the key again.
     */
    private static String[] decodedCache;
    private static long site3LongB;
    private static int site21Int;
    private static int site29Int;
    private static int site14IntA;
    /**
     * Second argument to TextFormatUtil.formatFixed for the power placeholder. The static block
     * sets it to 1: 8 rotated right by 3 (35 mod 32) is 1, and the left-shifted half drops out.
     */
    private static int powerDecimals;
    private static long site22LongB;
    private static long site13LongA;
    private static long site5Long;
    private static long site23LongA;
    private static long site13LongB;
    private static long site31LongA;
    private static long site26Long;
    private static long site28Long;
    private static int site4Int;
    private static long site30LongB;
    private static long site16LongB;
    private static int index5;
    private static long site21Long;
    private static int site10IntA;
    private static int site15Int;
    private static int site7Int;
    private static int site9IntA;
    private static long site7Long;
    private static long site8LongA;
    /**
     * Rotating -1 by any distance still gives all one bits, and the AND with ~0 changes nothing,
     * so this is -1. format starts caseIndex here, and a key that matches none of the eight hash
     * branches stays at -1 and reaches the default branch, which returns null.
     */
    private static int defaultCase = (-1 >>> 121 | -1 << ~121 + 1) & ~0;
    private static int site19IntB;
    private static long site4LongA;
    private static int index2;
    private static long site29LongA;
    private static int site12Case;
    private static int site24IntA;
    private static int site1IntB;
    private static long site0LongA;
    private static int site8Int;
    private static long site15Long;
    private static int site13Case;
    private static int site14Case;
    private static long site12Long;
    private static long site0LongB;
    private static long site10Long;
    private static int cacheSize;
    private static int site16Case;
    private static int site27Int;
    private static int site15Case;
    private static int site10IntB;
    private static int site10Case;
    private static long site1Long;
    private static int site31Int;
    /**
     * Length of the array getStrings returns. The static block sets it to 8 (the bit-reverse of 2
     * to the 28th), and the fields index0 to index7 fill those 8 slots.
     */
    private static int stringCount;
    private static int index0;
    private static int site9IntB;
    private static long site3LongA;
    /**
     * Set at the start of initCipherTexts, which XORs it with the same 64-bit constant that a
     * mixes into each key it receives.
     */
    private static long keySeed;
    private static int site25IntA;
    private static int index4;
    private static int site28Int;
    private static int site24IntB;
    private static int index6;
    private static int site6Int;
    private static int site14IntB;
    private static int site12IntB;
    private static int site26IntB;
    private static long site27LongB;
    private static long site17Long;
    private static long site4LongB;
    private static long site16LongA;
    private static int site5IntB;
    private static int site11IntA;
    private static int site25IntB;
    private static int site3Int;
    private static long site30LongA;
    private static int site22Int;
    private static int site26IntA;
    private static long site19Long;
    private static long site9Long;
    private static long site6LongB;
    private static int site16Int;
    private static long site2Long;
    private static int cipherTextCount;
    private static int index7;
    private static int site17Int;
    private static int index1;
    private static long site14Long;
    private static long site29LongB;
    private static long site22LongA;
    private static int site1IntA;
    /**
     * Integer.reverse(0) is 0. Like defaultCase, this initializer runs before the static block
     * because it comes earlier in the text. It is the cipherTexts index used by the hash
     * 1279046329 branch in format.
     */
    private static int site13Int = Integer.reverse(0);
    private static int site17Case;
    private static long site27LongA;
    private static int index3;
    private static long site18Long;
    private static long site25Long;

    // Bootstrap for the string call sites: binds each one to the static method a.
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // The method name and descriptor are decoded when the site is first linked. asType
            // then adapts the found handle to the requested (int, long)String type, which
            // Linkage.site requires to equal the target type exactly. The name argument is used
            // here only for the error text.
            return new MutableCallSite(lookup.findStatic(FactionChatFormatter.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(AgateDecoder.unrotate("\u0401\u0423\u0425\u0405\u0429\u0448\u0440\u0456\u0442\u0411\u044f\u0445\u0453\u044d\u0416\u043b\u045d\u045c\u0454\u045a\u0454\u0429",
                    (byte) 12, 68), FactionChatFormatter.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            // Any lookup or descriptor failure becomes a RuntimeException carrying the requested
            // name and type. Linkage.site wraps it in a BootstrapMethodError, which the calling
            // decodeStringN method then stores for good in its Linkage cell.
            throw new RuntimeException(AmberDecoder.unshuffle("\u043c\u0449\u0448\u040b\u044b\u0447\u0442\u044b\u0456\u0445\u0412\u0447\u044d\u0447\u045b\u0417\u07a9\u07a3\u07a7\u0792\u07a3\u0797\u07b3\u07b7\u07a3\u0798\u07a6\u07b9\u07b3\u0791\u0431",
                    (byte) 12, 67) + name + AmberDecoder.unscramble("\u00d1", (byte) 12, 66)
                    + type.toString(), e);
        }
    }

    /**
     * Returns the rule's name by decrypting cipherTexts[30]. site1IntA is the bit-reverse of
     * 0x78000000, which moves bits 27 to 30 down to bits 4 to 1, giving 30; ANDing with site1IntB,
     * which is -1, keeps it.
     */
    @Override
    public String getName() {
        return decodeString1(FactionChatFormatter.site1IntA
                & FactionChatFormatter.site1IntB, FactionChatFormatter.site1Long);
    }

    // Fills the encrypted string table that a(int, long) decrypts; only the first round runs.
    private static void initCipherTexts() {
        try {
            // The seed and the constant XOR back into the 64-bit key whose eight bytes feed the
            // key spec below. The cipher is a local of this method; the table strings stored below
            // are decrypted later, one index at a time, by a.
            keySeed = -3230123587522509465L;
            long key = keySeed ^ 0x5e90f40e7d463775L;
            // Algorithm names are assembled from byte values at run time. If the platform lacks
            // either algorithm, getInstance throws, and the catch at the end rethrows the
            // exception out of the static initializer, so class initialization fails.
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (22 + 46), (byte) (17 + 52),
                    (byte) (12 + 71), (byte) (16 + 31), (byte) (31 + 36), (byte) (33 + 33), (byte) (66 + 1),
                    (byte) (45 + 2), (byte) (73 + 7), (byte) (72 + 3), (byte) (56 + 11), (byte) (31 + 52),
                    (byte) (19 + 34), (byte) (69 + 11), 97, (byte) (79 + 21), (byte) (82 + 18), 105, (byte) (70 + 40),
                    (byte) (36 + 67)}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (6 + 62), 69,
                    (byte) (48 + 35)}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Splits the key big-endian. Byte 0 is the top eight bits, and byte i is whatever sits
            // at the top after shifting i bytes out, so 0x0102030405060708 yields 01, 02, and so
            // on through 08.
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE. The IV is a fresh array of eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int rounds = 1;
            for (int round = 0; round < rounds; round++) {
                // The round number selects which set of assignments runs. Cases 1, 2 and 4 write
                // to the same slots as case 0, so the last round executed decides the stored text
                // for each slot.
                switch (round) {
                    case 0:
                        // Each helper call turns its argument string into the text that a later
                        // Base64-decodes for this slot. Whatever it returns must be valid Base64;
                        // otherwise Base64.getDecoder().decode throws IllegalArgumentException
                        // when a first reads the slot.
                        cipherTexts[0] = BasaltDecoder.unrotate("\u0456\u0435\u0451\u045e\u0460\u0482\u0470\u0462\u045a\u0462\u044a\u0478\u047c\u045a\u047f\u044d\u045b\u048d\u048f\u047d\u047e\u0463\u0467\u0479\u0490\u0498\u0492\u048b\u049d\u0480\u0459\u0482",
                                (byte) 28, 68);
                        cipherTexts[1] = BerylDecoder.unscramble("\u0104\u00e3\u00ff\u010c\u010e\u0130\u011e\u0110\u0108\u0110\u00f8\u011a\u0125\u013e\u0108\u011e\u0114\u0117\u010f\u013f\u0115\u010d\u010a\u010b",
                                (byte) 28, 66);
                        cipherTexts[2] = CobaltDecoder.unmask("\u0104\u00e3\u00ff\u010c\u010e\u0130\u011e\u0110\u0108\u0110\u00f5\u0113\u00f2\u0116\u00fc\u0137\u013f\u0118\u0119\u0124\u013b\u011d\u010a\u010b",
                                (byte) 28, 65);
                        cipherTexts[3] = CopperDecoder.unshuffle("\u0456\u0435\u0451\u045e\u0460\u0482\u0470\u0462\u045a\u0462\u0449\u0446\u0479\u0469\u0491\u045e\u0444\u044a\u0469\u048f\u0467\u0485\u045c\u045d",
                                (byte) 28, 67);
                        cipherTexts[4] = CoralDecoder.unwrap("\u0525\u0504\u0520\u052d\u052f\u0551\u053f\u0531\u0529\u0531\u0516\u052a\u0539\u055c\u0552\u053c\u052d\u0534\u0555\u0558\u0565\u052e\u052b\u052c",
                                (byte) 28, 70);
                        cipherTexts[5] = FlintDecoder.unshuffle("\u0456\u0435\u0451\u045e\u0460\u0482\u0470\u0462\u045a\u0462\u044a\u0481\u046d\u0489\u047b\u048c\u0466\u046a\u0466\u044c\u044f\u0467\u0480\u0491\u048f\u049a\u0488\u0473\u0471\u04a0\u0480\u0478",
                                (byte) 28, 67);
                        cipherTexts[6] = GarnetDecoder.unshuffle("\u0456\u0435\u0451\u045e\u0460\u0482\u0470\u0462\u045a\u0462\u0449\u0460\u045c\u0445\u047d\u0450\u0489\u0445\u0472\u0470\u0469\u046f\u045c\u045d",
                                (byte) 28, 67);
                        cipherTexts[7] = GraniteDecoder.unrotate("\u0456\u0435\u0451\u045e\u0460\u0482\u0470\u0462\u045a\u0462\u0447\u045e\u0481\u0478\u0448\u0461\u0460\u047b\u0474\u0452\u0487\u0476\u0470\u048b\u0479\u0457\u048f\u049a\u0477\u048b\u0479\u048e",
                                (byte) 28, 68);
                        cipherTexts[8] = JadeDecoder.unrotate("\u043d\u045d\u0483\u047a\u047d\u0440\u0443\u047a\u0489\u0477\u0482\u0451",
                                (byte) 28, 68);
                        cipherTexts[9] = CopperDecoder.unmask("\u010a\u00fb\u00e4\u011f\u011f\u012f\u0131\u0121\u0109\u0131\u0128\u00ff",
                                (byte) 28, 65);
                        cipherTexts[10] = LapisDecoder.unmask("\u0130\u00fb\u0101\u012d\u011d\u00ff\u0130\u0115\u00f3\u0101\u0106\u00ff",
                                (byte) 28, 65);
                        cipherTexts[11] = BerylDecoder.unshuffle("\u045c\u044d\u0436\u0471\u0471\u0481\u0483\u0473\u045b\u0483\u047a\u0451",
                                (byte) 28, 67);
                        cipherTexts[12] = MarbleDecoder.unwrap("\u0551\u051c\u0522\u054e\u053e\u0520\u0551\u0536\u0514\u0522\u0527\u0520",
                                (byte) 28, 70);
                        cipherTexts[13] = MicaDecoder.unscramble("\u010a\u00fb\u00e4\u011f\u011f\u012f\u0131\u0121\u0109\u0131\u0128\u00ff",
                                (byte) 28, 66);
                        cipherTexts[14] = ObsidianDecoder.unscramble("\u0130\u00fb\u0101\u012d\u011d\u00ff\u0130\u0115\u00f3\u0101\u0106\u00ff",
                                (byte) 28, 66);
                        cipherTexts[15] = CobaltDecoder.unwrap("\u052b\u051c\u0505\u0540\u0540\u0550\u0552\u0542\u052a\u0552\u0549\u0520",
                                (byte) 28, 70);
                        cipherTexts[16] = OnyxDecoder.unwrap("\u0525\u0504\u0520\u052d\u052f\u0551\u053f\u0531\u0529\u0531\u0519\u0547\u054b\u0529\u054e\u051c\u052a\u055c\u055e\u054c\u054d\u0532\u0536\u0548\u055f\u0567\u0561\u055a\u056c\u054f\u0528\u0551",
                                (byte) 28, 70);
                        cipherTexts[17] = OpalDecoder.unscramble("\u0104\u00e3\u00ff\u010c\u010e\u0130\u011e\u0110\u0108\u0110\u00f8\u011a\u0125\u013e\u0108\u011e\u0114\u0117\u010f\u013f\u0115\u010d\u010a\u010b",
                                (byte) 28, 66);
                        cipherTexts[18] = CoralDecoder.unmask("\u0104\u00e3\u00ff\u010c\u010e\u0130\u011e\u0110\u0108\u0110\u00f5\u0113\u00f2\u0116\u00fc\u0137\u013f\u0118\u0119\u0124\u013b\u011d\u010a\u010b",
                                (byte) 28, 65);
                        cipherTexts[19] = AgateDecoder.unwrap("\u0525\u0504\u0520\u052d\u052f\u0551\u053f\u0531\u0529\u0531\u0518\u0515\u0548\u0538\u0560\u052d\u0513\u0519\u0538\u055e\u0536\u0554\u052b\u052c",
                                (byte) 28, 70);
                        cipherTexts[20] = AmberDecoder.unscramble("\u0104\u00e3\u00ff\u010c\u010e\u0130\u011e\u0110\u0108\u0110\u00f5\u0109\u0118\u013b\u0131\u011b\u010c\u0113\u0134\u0137\u0144\u010d\u010a\u010b",
                                (byte) 28, 66);
                        cipherTexts[21] = PearlDecoder.unshift("\u0525\u0504\u0520\u052d\u052f\u0551\u053f\u0531\u0529\u0531\u0519\u0550\u053c\u0558\u054a\u055b\u0535\u0539\u0535\u051b\u051e\u0536\u054f\u0560\u055e\u0569\u0557\u0542\u0540\u056f\u054f\u0547",
                                (byte) 28, 69);
                        cipherTexts[22] = OpalDecoder.unmask("\u0104\u00e3\u00ff\u010c\u010e\u0130\u011e\u0110\u0108\u0110\u00f7\u010e\u010a\u00f3\u012b\u00fe\u0137\u00f3\u0120\u011e\u0117\u011d\u010a\u010b",
                                (byte) 28, 65);
                        cipherTexts[23] = ObsidianDecoder.unscramble("\u0104\u00e3\u00ff\u010c\u010e\u0130\u011e\u0110\u0108\u0110\u00f5\u010c\u012f\u0126\u00f6\u010f\u010e\u0129\u0122\u0100\u0135\u0124\u011e\u0139\u0127\u0105\u013d\u0148\u0125\u0139\u0127\u013c",
                                (byte) 28, 66);
                        cipherTexts[24] = PyriteDecoder.unscramble("\u00ff\u00ea\u00ea\u00f2\u0101\u0105\u010a\u0102\u0120\u0116\u0114\u0110\u010b\u0130\u0139\u0133\u0119\u011e\u012a\u012c\u011c\u0102\u00fe\u011f\u013d\u0116\u0121\u011c\u013e\u0137\u014a\u012b",
                                (byte) 28, 66);
                        cipherTexts[25] = OnyxDecoder.unshuffle("\u0453\u045a\u0483\u045c\u045f\u045a\u0488\u0445\u047a\u0446\u0482\u0451",
                                (byte) 28, 67);
                        cipherTexts[26] = FlintDecoder.unshuffle("\u0482\u0479\u044f\u0452\u045a\u0452\u0467\u0452\u0461\u043d\u048a\u0451",
                                (byte) 28, 67);
                        cipherTexts[27] = CopperDecoder.unrotate("\u0476\u0473\u043f\u047f\u045e\u044f\u0474\u0458\u0444\u047a\u047e\u0451",
                                (byte) 28, 68);
                        cipherTexts[28] = AgateDecoder.unshift("\u0551\u0512\u054f\u054a\u0550\u0527\u0521\u0515\u0552\u0517\u0555\u0520",
                                (byte) 28, 69);
                        cipherTexts[29] = TopazDecoder.unrotate("\u0479\u0482\u045a\u043d\u045f\u0439\u0468\u0441\u0486\u0455\u0454\u0451",
                                (byte) 28, 68);
                        cipherTexts[30] = PyriteDecoder.unmask("\u0103\u00ea\u00e8\u012e\u0109\u0103\u0110\u0137\u0133\u0115\u012e\u00f1\u0127\u011d\u011f\u011a\u011e\u010e\u0137\u010d\u0110\u010d\u010a\u010b",
                                (byte) 28, 65);
                        cipherTexts[31] = JadeDecoder.unshuffle("\u0455\u043c\u043a\u0480\u045b\u0455\u0462\u0489\u0485\u0467\u0480\u0443\u0479\u046f\u0471\u046c\u0470\u0460\u0489\u045f\u0462\u045f\u045c\u045d",
                                (byte) 28, 67);
                        break;
                    case 1:
                        cipherTexts[0] = QuartzDecoder.unmask("\u0104\u00e3\u00ff\u010c\u010e\u0130\u011e\u0110\u0108\u0110\u00f8\u0126\u012a\u0108\u012d\u00fb\u0109\u013b\u013d\u012b\u012c\u0118\u0134\u011a\u0144\u0105\u0100\u0120\u0115\u011e\u0120\u0121\u0128\u014a\u012c\u011c\u0155\u0132\u0157\u0142\u0138\u0147\u0158\u011f",
                                (byte) 28, 65);
                        cipherTexts[1] = CopperDecoder.unrotate("\u0456\u0435\u0451\u045e\u0460\u0482\u0470\u0462\u045a\u0462\u0449\u0489\u0487\u046e\u0447\u0483\u0493\u045d\u0467\u046c\u047f\u0495\u045c\u045d",
                                (byte) 28, 68);
                        cipherTexts[2] = SapphireDecoder.unscramble("\u0104\u00e3\u00ff\u010c\u010e\u0130\u011e\u0110\u0108\u0110\u00f8\u0137\u0138\u0125\u0136\u010f\u011d\u00fc\u0119\u0144\u013f\u011d\u010a\u010b",
                                (byte) 28, 66);
                        cipherTexts[3] = CoralDecoder.unshuffle("\u0456\u0435\u0451\u045e\u0460\u0482\u0470\u0462\u045a\u0462\u0449\u0466\u0440\u0467\u0468\u044d\u0493\u0451\u0450\u0492\u0472\u047f\u048e\u0492\u0466\u0468\u0491\u0494\u046e\u0495\u0460\u049c",
                                (byte) 28, 67);
                        cipherTexts[4] = SlateDecoder.unshift("\u0525\u0504\u0520\u052d\u052f\u0551\u053f\u0531\u0529\u0531\u0517\u0512\u052a\u051b\u0559\u051e\u0533\u0519\u0538\u051e\u0554\u052e\u052b\u052c",
                                (byte) 28, 69);
                        cipherTexts[5] = TopazDecoder.unwrap("\u0525\u0504\u0520\u052d\u052f\u0551\u053f\u0531\u0529\u0531\u0519\u0550\u053c\u0558\u054a\u055b\u0535\u0539\u0535\u051b\u051e\u0532\u055a\u0544\u0554\u0536\u053d\u0527\u054b\u0563\u053b\u0549",
                                (byte) 28, 70);
                        cipherTexts[6] = OpalDecoder.unshuffle("\u0456\u0435\u0451\u045e\u0460\u0482\u0470\u0462\u045a\u0462\u0449\u0475\u0477\u045d\u0485\u0472\u0489\u0466\u0491\u0475\u0456\u046e\u0496\u0494\u0496\u0458\u048c\u0473\u0454\u049a\u047c\u047f",
                                (byte) 28, 67);
                        cipherTexts[7] = FlintDecoder.unwrap("\u0525\u0504\u0520\u052d\u052f\u0551\u053f\u0531\u0529\u0531\u0516\u052d\u0550\u0547\u0517\u0530\u052f\u054a\u0543\u0521\u0556\u0552\u0547\u0525\u053b\u0534\u053d\u0526\u054c\u054a\u052b\u0546",
                                (byte) 28, 70);
                        cipherTexts[8] = AgateDecoder.unscramble("\u010e\u00e7\u0103\u010e\u0112\u0106\u00ff\u0118\u0126\u0105\u00f5\u00ff",
                                (byte) 28, 66);
                        cipherTexts[9] = GraniteDecoder.unmask("\u0121\u012d\u0112\u011b\u012b\u012d\u00f0\u00f3\u0130\u0104\u00f9\u00ff",
                                (byte) 28, 65);
                        cipherTexts[10] = MarbleDecoder.unrotate("\u046d\u043c\u0440\u0441\u0483\u045c\u0454\u0468\u0441\u0448\u047a\u0458\u0467\u044c\u0471\u0484\u0491\u044a\u047d\u0493\u0487\u0485\u045c\u045d",
                                (byte) 28, 68);
                        cipherTexts[11] = BasaltDecoder.unmask("\u011a\u0109\u011b\u0106\u00f0\u00f4\u012f\u0121\u012d\u0129\u0138\u00ff",
                                (byte) 28, 65);
                        cipherTexts[12] = SlateDecoder.unshift("\u050b\u0553\u0551\u0530\u0521\u052a\u0535\u054a\u0553\u052c\u0545\u0520",
                                (byte) 28, 69);
                        cipherTexts[13] = AgateDecoder.unwrap("\u053b\u052a\u054c\u050d\u0526\u0514\u054a\u054b\u053a\u052d\u0545\u0520",
                                (byte) 28, 70);
                        cipherTexts[14] = ZirconDecoder.unwrap("\u0528\u054b\u0546\u0520\u0515\u0531\u0552\u0530\u0517\u052e\u0559\u0520",
                                (byte) 28, 70);
                        cipherTexts[15] = ShaleDecoder.unscramble("\u0122\u0128\u0110\u011d\u012f\u0108\u010b\u0134\u0138\u0107\u0138\u00ff",
                                (byte) 28, 66);
                        cipherTexts[16] = PearlDecoder.unscramble("\u0104\u00e3\u00ff\u010c\u010e\u0130\u011e\u0110\u0108\u0110\u00f8\u0126\u012a\u0108\u012d\u00fb\u0109\u013b\u013d\u012b\u012c\u0116\u0100\u0131\u0113\u0142\u013f\u0113\u0140\u011d\u0147\u0147",
                                (byte) 28, 66);
                        cipherTexts[17] = OnyxDecoder.unscramble("\u0104\u00e3\u00ff\u010c\u010e\u0130\u011e\u0110\u0108\u0110\u00f8\u0137\u0138\u010f\u0130\u0110\u013a\u012a\u0121\u00f9\u0141\u0133\u010a\u010b",
                                (byte) 28, 66);
                        cipherTexts[18] = EmeraldDecoder.unwrap("\u0525\u0504\u0520\u052d\u052f\u0551\u053f\u0531\u0529\u0531\u0519\u0553\u0548\u0539\u0547\u053e\u0530\u055b\u0554\u0564\u0545\u053e\u052b\u052c",
                                (byte) 28, 70);
                        cipherTexts[19] = ZirconDecoder.unwrap("\u0525\u0504\u0520\u052d\u052f\u0551\u053f\u0531\u0529\u0531\u0517\u050e\u0559\u055c\u0532\u054b\u051d\u0557\u055b\u0523\u0524\u0533\u0564\u0530\u0564\u0522\u055e\u0569\u0561\u056a\u0563\u0570",
                                (byte) 28, 70);
                        cipherTexts[20] = GypsumDecoder.unshuffle("\u0456\u0435\u0451\u045e\u0460\u0482\u0470\u0462\u045a\u0462\u0448\u045d\u048c\u047e\u0489\u0464\u044d\u044a\u0460\u0467\u046a\u0495\u045c\u045d",
                                (byte) 28, 67);
                        cipherTexts[21] = LapisDecoder.unshift("\u0525\u0504\u0520\u052d\u052f\u0551\u053f\u0531\u0529\u0531\u0519\u0550\u053c\u0558\u054a\u055b\u0535\u0539\u0535\u051b\u051e\u0532\u055b\u0567\u0543\u0567\u0554\u052b\u0547\u055a\u054c\u055a",
                                (byte) 28, 69);
                        cipherTexts[22] = LapisDecoder.unshuffle("\u0456\u0435\u0451\u045e\u0460\u0482\u0470\u0462\u045a\u0462\u0449\u0475\u0477\u045d\u0485\u0472\u0489\u0466\u0491\u0475\u0456\u0465\u0490\u0490\u0462\u0494\u048d\u0490\u0467\u049d\u0496\u0493",
                                (byte) 28, 67);
                        cipherTexts[23] = PyriteDecoder.unrotate("\u0456\u0435\u0451\u045e\u0460\u0482\u0470\u0462\u045a\u0462\u0447\u045e\u0481\u0478\u0448\u0461\u0460\u047b\u0474\u0452\u0487\u0484\u0481\u0493\u046a\u047c\u0495\u048c\u0450\u0473\u0481\u049e",
                                (byte) 28, 68);
                        cipherTexts[24] = BasaltDecoder.unrotate("\u0451\u043c\u043c\u0444\u0453\u0457\u045c\u0454\u0472\u0468\u0466\u0462\u045d\u0482\u048b\u0485\u046b\u0470\u047c\u047e\u046e\u0452\u044a\u0493\u0485\u0499\u045c\u0492\u045a\u0487\u047a\u0458",
                                (byte) 28, 68);
                        cipherTexts[25] = MarbleDecoder.unscramble("\u00e6\u00fa\u011a\u0134\u0111\u0127\u00ec\u0100\u0115\u0107\u00f5\u00ff",
                                (byte) 28, 66);
                        cipherTexts[26] = CoralDecoder.unshift("\u050e\u0529\u050b\u0533\u0514\u0547\u0517\u054a\u0536\u0544\u0559\u0520",
                                (byte) 28, 69);
                        cipherTexts[27] = MicaDecoder.unshift("\u0524\u051c\u0529\u0522\u052b\u053f\u0544\u052f\u052e\u0547\u053b\u0520",
                                (byte) 28, 69);
                        cipherTexts[28] = ZirconDecoder.unmask("\u00e6\u010f\u010d\u0128\u00eb\u0136\u0127\u0116\u0132\u010e\u00f9\u00ff",
                                (byte) 28, 65);
                        cipherTexts[29] = FlintDecoder.unmask("\u00e9\u00ea\u011e\u00ef\u0109\u0134\u0113\u0129\u00ee\u0128\u011a\u00ff",
                                (byte) 28, 65);
                        cipherTexts[30] = AmberDecoder.unshuffle("\u0455\u043c\u043a\u0480\u045b\u0455\u0462\u0489\u0485\u0467\u047e\u0477\u0486\u0464\u045c\u047d\u045e\u0469\u044a\u046a\u0485\u046f\u045c\u045d",
                                (byte) 28, 67);
                        cipherTexts[31] = JadeDecoder.unscramble("\u0103\u00ea\u00e8\u012e\u0109\u0103\u0110\u0137\u0133\u0115\u012e\u00ed\u010f\u013c\u013e\u00f9\u0120\u0130\u00fa\u0103\u010f\u010d\u010a\u010b",
                                (byte) 28, 66);
                        break;
                    case 2:
                        cipherTexts[0] = CoralDecoder.unmask("\u0123\u00f9\u0111\u010f\u00ef\u0115\u00f3\u0110\u012d\u0129\u0112\u00ff",
                                (byte) 28, 65);
                        break;
                    case 4:
                        cipherTexts[0] = CobaltDecoder.unmask("\u0111\u00e8\u0104\u010e\u0129\u00f0\u00ff\u0128\u0118\u012a\u010e\u00ff",
                                (byte) 28, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // rethrow lets checked exceptions from getInstance, init and the key spec leave this
            // method without a throws clause. Because this runs inside the static initializer, any
            // such exception stops class initialization.
            throw rethrow(thrown);
        }
    }

    /**
     * Builds a fresh array of eight decrypted strings on each call. After the first call, the
     * texts themselves come from the shared cache.
     */
    @Override
    public String[] getStrings() {
        // Sized by stringCount, which is 8. The eight index fields fill slots 0 to 7 exactly. For
        // example, index1 is 4 rotated right by 2 (226 mod 32), which is 1; index2 is the
        // bit-reverse of 2 to the 30th, which is 2; and index7 is the bit-reverse of 0xE0000000,
        // which is 7.
        String[] strings = new String[FactionChatFormatter.stringCount];
        // Slot 0 comes from cipherTexts[16] (the bit-reverse of 2 to the 27th is 2 to the 4th).
        // Each decodeString call here has its own link cell, so the first call of getStrings links
        // eight call sites.
        strings[FactionChatFormatter.index0] = this
                .decodeString2(FactionChatFormatter.site2Int, FactionChatFormatter.site2Long);
        // Some sites pass the key as the XOR of an A and a B long, and others as one long. Either
        // way, a XORs it again with its fixed constants before building the key bytes, so changing
        // one half of a pair changes the key.
        strings[FactionChatFormatter.index1] = this.decodeString3(FactionChatFormatter.site3Int,
                FactionChatFormatter.site3LongA ^ FactionChatFormatter.site3LongB);
        strings[FactionChatFormatter.index2] = this.decodeString4(FactionChatFormatter.site4Int,
                FactionChatFormatter.site4LongA ^ FactionChatFormatter.site4LongB);
        strings[FactionChatFormatter.index3] = this
                .decodeString5(FactionChatFormatter.site5IntA & FactionChatFormatter.site5IntB, FactionChatFormatter.site5Long);
        strings[FactionChatFormatter.index4] = this.decodeString6(FactionChatFormatter.site6Int,
                FactionChatFormatter.site6LongA ^ FactionChatFormatter.site6LongB);
        strings[FactionChatFormatter.index5] = this.decodeString7(FactionChatFormatter.site7Int, FactionChatFormatter.site7Long);
        strings[FactionChatFormatter.index6] = this.decodeString8(FactionChatFormatter.site8Int,
                FactionChatFormatter.site8LongA ^ FactionChatFormatter.site8LongB);
        strings[FactionChatFormatter.index7] = this
                .decodeString9(FactionChatFormatter.site9IntA & FactionChatFormatter.site9IntB, FactionChatFormatter.site9Long);
        return strings;
    }

    /**
     * Returns the replacement for one placeholder key s. It returns null when the player has no
     * faction, when the key is unknown, or when a Factions method is missing at run time.
     */
    @Override
    public String format(Player player, String s) {
        MPlayer mPlayer = MPlayer.get(player);
        // Players without a faction go to the outer else and get null, as does a player whose
        // getFaction returns null even though hasFaction was true.
        if (mPlayer.hasFaction()) {
            Faction faction = mPlayer.getFaction();
            if (faction == null) {
                return null;
            } else {
                int caseIndex = FactionChatFormatter.defaultCase;
                // The key is matched first by its String.hashCode and then by equals against the
                // decrypted literal, so two keys that share a hash cannot pick the wrong case. A
                // hash hit with an unequal string leaves caseIndex at -1.
                switch (s.hashCode()) {
                    // This hash leads to case 1: site10Case is 2 to the 25th rotated right by 25
                    // (89 mod 32), giving 1. The other branches map the same way: 43734929 to 5,
                    // 1019495304 to 6, 1279046329 to 0, 1539404893 to 7, 1865091790 to 2,
                    // 1865224377 to 4 and 1985544482 to 3.
                    case -1048208649:
                        // site10IntA is the bit-reverse of Integer.MIN_VALUE, which is 1, and
                        // site10IntB is all ones, so this branch compares s against the decrypted
                        // cipherTexts[1].
                        if (s.equals(this
                                .decodeString10(FactionChatFormatter.site10IntA & FactionChatFormatter.site10IntB, FactionChatFormatter.site10Long))) {
                            caseIndex = FactionChatFormatter.site10Case;
                        }
                        break;
                    case 43734929:
                        if (s.equals(this
                                .decodeString11(FactionChatFormatter.site11IntA & FactionChatFormatter.site11IntB, FactionChatFormatter.site11Long))) {
                            caseIndex = FactionChatFormatter.site11Case;
                        }
                        break;
                    case 1019495304:
                        if (s.equals(this
                                .decodeString12(FactionChatFormatter.site12IntA & FactionChatFormatter.site12IntB, FactionChatFormatter.site12Long))) {
                            caseIndex = FactionChatFormatter.site12Case;
                        }
                        break;
                    case 1279046329:
                        if (s.equals(this.decodeString13(FactionChatFormatter.site13Int,
                                FactionChatFormatter.site13LongA ^ FactionChatFormatter.site13LongB))) {
                            caseIndex = FactionChatFormatter.site13Case;
                        }
                        break;
                    case 1539404893:
                        if (s.equals(this
                                .decodeString14(FactionChatFormatter.site14IntA & FactionChatFormatter.site14IntB, FactionChatFormatter.site14Long))) {
                            caseIndex = FactionChatFormatter.site14Case;
                        }
                        break;
                    case 1865091790:
                        // site15Int is the bit-reverse of 2 to the 30th, which is 2, so this
                        // branch compares s against the decrypted cipherTexts[2].
                        if (s.equals(this.decodeString15(FactionChatFormatter.site15Int, FactionChatFormatter.site15Long))) {
                            caseIndex = FactionChatFormatter.site15Case;
                        }
                        break;
                    case 1865224377:
                        if (s.equals(this.decodeString16(FactionChatFormatter.site16Int,
                                FactionChatFormatter.site16LongA ^ FactionChatFormatter.site16LongB))) {
                            caseIndex = FactionChatFormatter.site16Case;
                        }
                        break;
                    case 1985544482:
                        // As the last case, this branch needs no break; control leaves the switch
                        // whether or not equals succeeds.
                        if (s.equals(this.decodeString17(FactionChatFormatter.site17Int, FactionChatFormatter.site17Long))) {
                            caseIndex = FactionChatFormatter.site17Case;
                        }
                }

                // Cases 0 to 7 cover every value the hash branches can set. The -1 from
                // defaultCase, or any other number, goes to the default branch and returns null.
                switch (caseIndex) {
                    case 0:
                        try {
                            // Case 0 wraps the faction tag, upper-cased with the JVM's default
                            // locale, between two decrypted texts. site18Int is 2 to the 30th
                            // rotated right by 27 (187 mod 32), which is 8, and site19IntA is the
                            // bit-reverse of 0x90000000, which is 9. The result is therefore
                            // cipherTexts[8], then TAG, then cipherTexts[9], once decrypted.
                            return this
                                    .decodeString18(FactionChatFormatter.site18Int, FactionChatFormatter.site18Long)
                                    + faction.getTag().toUpperCase()
                                    + this.decodeString19(FactionChatFormatter.site19IntA & FactionChatFormatter.site19IntB,
                                            FactionChatFormatter.site19Long);
                        } catch (NoSuchMethodError noSuchMethodError) {
                            return null;
                        }
                    case 1:
                        try {
                            // Case 1 has the same shape as case 0, but takes its surrounding texts
                            // from sites 20 and 21.
                            return this
                                    .decodeString20(FactionChatFormatter.site20Int, FactionChatFormatter.site20Long)
                                    + faction.getTag().toUpperCase()
                                    + this
                                            .decodeString21(FactionChatFormatter.site21Int, FactionChatFormatter.site21Long);
                        } catch (NoSuchMethodError noSuchMethodError) {
                            return null;
                        }
                    case 2:
                        // Case 2 returns the plain faction name, with no decrypted text around it.
                        return faction.getName();
                    case 3:
                        // Case 3 formats the faction's power, passing powerDecimals, which is 1,
                        // as the second argument.
                        return TextFormatUtil.formatFixed(faction.getPower(),
                                FactionChatFormatter.powerDecimals);
                    case 4:
                        return mPlayer.getRole().getName();
                    case 5:
                        // Case 5 returns only the role prefix from relPrefix, which throws
                        // IllegalArgumentException when getRole returns null.
                        return this.relPrefix(mPlayer.getRole());
                    case 6:
                        try {
                            // Case 6 places the role prefix before the upper-cased tag, between
                            // texts from sites 22 and 23. site22Int is 3 times 2 to the 12th
                            // rotated right by 10, which is 12, and site23Int is 13 times 2 to the
                            // 17th rotated right by 17, which is 13. The result is
                            // cipherTexts[12], prefix, TAG, cipherTexts[13].
                            return this.decodeString22(FactionChatFormatter.site22Int, FactionChatFormatter.site22LongA
                                    ^ FactionChatFormatter.site22LongB)
                                    + this.relPrefix(mPlayer.getRole())
                                    + faction.getTag().toUpperCase()
                                    + this.decodeString23(FactionChatFormatter.site23Int, FactionChatFormatter.site23LongA
                                            ^ FactionChatFormatter.site23LongB);
                        } catch (NoSuchMethodError noSuchMethodError) {
                            return null;
                        }
                    case 7:
                        try {
                            // Case 7 follows case 6 but uses the faction name as is, not the
                            // upper-cased tag. site24IntA is 112 rotated right by 3 (35 mod 32),
                            // which is 14, and site24IntB is -1, so the leading text is
                            // cipherTexts[14].
                            return this
                                    .decodeString24(FactionChatFormatter.site24IntA & FactionChatFormatter.site24IntB, FactionChatFormatter.site24Long)
                                    + this.relPrefix(mPlayer.getRole())
                                    + faction.getName()
                                    + this
                                            .decodeString25(FactionChatFormatter.site25IntA & FactionChatFormatter.site25IntB, FactionChatFormatter.site25Long);
                        } catch (NoSuchMethodError noSuchMethodError) {
                            return null;
                        }
                    default:
                        return null;
                }
            }
        } else {
            return null;
        }
    }

    private String relPrefix(Rel role) {
        // A null role is refused with a decrypted message before getPrefix is tried. site26IntA is
        // the bit-reverse of 0x18000000, which is 24, so the message is cipherTexts[24].
        if (role == null) {
            throw new IllegalArgumentException(this
                    .decodeString26(FactionChatFormatter.site26IntA & FactionChatFormatter.site26IntB, FactionChatFormatter.site26Long));
        } else {
            try {
                // Rel.getPrefix is preferred. If that method is missing at run time, the
                // NoSuchMethodError moves control to the built-in texts below.
                return role.getPrefix();
            } catch (NoSuchMethodError noSuchMethodError) {
                // RelSwitchMap turns the role's ordinal into a case number, so these cases do not
                // depend on the enum's declaration order. An ordinal whose entry is none of 1 to 4
                // gets the site 31 text in the default branch.
                switch (RelSwitchMap.$SwitchMap$com$massivecraft$factions$Rel[role.ordinal()]) {
                    case 1:
                        // site27Int is the bit-reverse of 0x98000000, which moves bits 31, 28 and
                        // 27 to bits 0, 3 and 4, giving 25; case 1 therefore returns
                        // cipherTexts[25].
                        return this.decodeString27(FactionChatFormatter.site27Int, FactionChatFormatter.site27LongA
                                ^ FactionChatFormatter.site27LongB);
                    case 2:
                        return this.decodeString28(FactionChatFormatter.site28Int, FactionChatFormatter.site28Long);
                    case 3:
                        return this.decodeString29(FactionChatFormatter.site29Int, FactionChatFormatter.site29LongA
                                ^ FactionChatFormatter.site29LongB);
                    case 4:
                        return this.decodeString30(FactionChatFormatter.site30Int, FactionChatFormatter.site30LongA
                                ^ FactionChatFormatter.site30LongB);
                    default:
                        return this.decodeString31(FactionChatFormatter.site31Int, FactionChatFormatter.site31LongA
                                ^ FactionChatFormatter.site31LongB);
                }
            }
        }
    }

    /**
     * Decrypts cipherTexts[index] with a key derived from key, and caches the result. It is not
     * called by name anywhere in the class; its (int, long)String parameters match stringCallType,
     * the type every decodeString site is linked to.
     */
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key matters only on a cache miss. Once a slot is filled, the same text comes back
        // whatever key a later caller passes.
        key ^= 0x51L ^ 0x5e90f40e7d463775L;
        // index must be 0 to 31, the size of both tables; a larger or negative index throws
        // ArrayIndexOutOfBoundsException here.
        if (FactionChatFormatter.decodedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;

            try {
                // A new Cipher and key factory are made on each miss, so the per-slot cache is
                // what keeps repeat lookups from redoing this work.
                cipher = Cipher.getInstance(
                        new String(new byte[]{68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(
                        new String(new byte[]{68, 69, 83}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failure to get either algorithm is rethrown as a RuntimeException with a fixed
                // decrypted message, without the original exception attached as its cause.
                throw new RuntimeException(
                        CoralDecoder.unscramble("\u0100\u010d\u010c\u00cf\u010f\u010b\u0106\u010f\u011a\u0109\u00d6\u010b\u0111\u010b\u011f\u00db\u046d\u0467\u046b\u0456\u0467\u045b\u0477\u047b\u0467\u045c\u046a\u047d\u0477\u0455",
                                (byte) 15, 66));
            }
            byte[] bytes = new byte[8];
            // Same big-endian split as in initCipherTexts: the top byte first, then each following
            // byte brought to the top by shifting left 8 more bits and back down by 56.
            bytes[0] = (byte) (key >>> 56);

            for (int i = 1; i < 8; ++i) {
                bytes[i] = (byte) (key << i * 8 >>> 56);
            }

            // Decrypt mode, with a fresh IV of eight zero bytes on every miss. A wrong key or
            // damaged text can surface as BadPaddingException or IllegalBlockSizeException, which
            // leave through the call-site target and Linkage.pass.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(bytes)),
                    new IvParameterSpec(new byte[8]));
            // The slot's text is Base64-decoded first; it is the ciphertext, not the plaintext,
            // that the table stores.
            byte[] bytes1 = Base64.getDecoder().decode(FactionChatFormatter.cipherTexts[index]);
            // The plaintext is read as UTF-8 and stored, so later calls for the same index skip
            // both decoding and decryption.
            FactionChatFormatter.decodedCache[index] = new String(cipher.doFinal(bytes1),
                    StandardCharsets.UTF_8);
        }

        return FactionChatFormatter.decodedCache[index];
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the caller's inferred RuntimeException type lets any
        // Throwable, checked or not, be thrown unchanged. The RuntimeException return type exists
        // so callers can write throw rethrow(...).
        throw (T) thrown;
    }

    private static String decodeString0(int index, long key) {
        // decodeString0 owns cell 0 of Linkage.cells, cell 1 holds the bootstrap handle, and
        // decodeStringN uses cell N plus 1, so the 33 cells hold one entry per method.
        FactionChatFormatter.Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Links the site by calling c through the bootstrap handle with this class's
                // lookup, a name string and the (int, long)String type. keep stores the result
                // with compareAndSet, so if two threads race, both use whichever link landed
                // first.
                linked = Linkage.keep(0, Linkage
                                .site(bootstrapHandle(), MethodHandles.lookup(), "㾀", stringCallType()),
                        null);
            } catch (LinkageError error) {
                // A LinkageError is stored in the cell, including the BootstrapMethodError that
                // site builds from c's RuntimeException. Every later call then rethrows the same
                // error without trying to link again.
                linked = Linkage.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the call's static type to be exactly (int, long)String, which the
            // String cast and the int and long arguments provide. The target is the handle
            // returned by the bootstrap, adapted to stringCallType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Linkage.pass throws whatever the target or get threw, unchanged and without
            // wrapping, including checked exceptions from a.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the handle to c, shared by all the decodeString methods. A lookup failure
        // is turned into a LinkageError by failure and cached like any other.
        FactionChatFormatter.Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup()
                        .findStatic(FactionChatFormatter.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                linked = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }

        // get throws the cached error if finding c failed. Every decodeString link attempt then
        // fails with that LinkageError, which its own cell stores in turn.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches c's parameters (Lookup, String, MethodType) and its Object return, as findStatic
        // needs for an exact match.
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType stringCallType() {
        // (int, long)String is the shape of every decodeString method and of a. The checked
        // exceptions a declares are not part of a method type.
        return MethodType.methodType(String.class, Integer.TYPE, Long.TYPE);
    }

    private static String decodeString1(int index, long key) {
        // Cell 2 belongs to decodeString1. The pattern repeats through decodeString31 in cell 32,
        // each method linking its own site on first use.
        FactionChatFormatter.Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage
                                .site(bootstrapHandle(), MethodHandles.lookup(), "㾀", stringCallType()),
                        null);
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

    private static String decodeString2(int index, long key) {
        // Called only by getStrings for its slot 0, so this cell stays empty until getStrings
        // first runs.
        FactionChatFormatter.Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage
                                .site(bootstrapHandle(), MethodHandles.lookup(), "㾀", stringCallType()),
                        null);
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

    private static String decodeString3(int index, long key) {
        FactionChatFormatter.Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                // The name string passed here reaches c only in its error message, so sites that
                // share a name, such as this one and decodeString10's, still get separate links in
                // separate cells.
                linked = Linkage.keep(4, Linkage
                                .site(bootstrapHandle(), MethodHandles.lookup(), "㾃", stringCallType()),
                        null);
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

    private static String decodeString4(int index, long key) {
        FactionChatFormatter.Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage
                                .site(bootstrapHandle(), MethodHandles.lookup(), "㾆", stringCallType()),
                        null);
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

    private static String decodeString5(int index, long key) {
        FactionChatFormatter.Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage
                                .site(bootstrapHandle(), MethodHandles.lookup(), "㾉", stringCallType()),
                        null);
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

    private static String decodeString6(int index, long key) {
        FactionChatFormatter.Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage
                                .site(bootstrapHandle(), MethodHandles.lookup(), "㾌", stringCallType()),
                        null);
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

    private static String decodeString7(int index, long key) {
        FactionChatFormatter.Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage
                                .site(bootstrapHandle(), MethodHandles.lookup(), "㾏", stringCallType()),
                        null);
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

    private static String decodeString8(int index, long key) {
        FactionChatFormatter.Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage
                                .site(bootstrapHandle(), MethodHandles.lookup(), "㾒", stringCallType()),
                        null);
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

    private static String decodeString9(int index, long key) {
        FactionChatFormatter.Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage
                                .site(bootstrapHandle(), MethodHandles.lookup(), "㾕", stringCallType()),
                        null);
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

    private static String decodeString10(int index, long key) {
        // decodeString10 to decodeString17 serve the eight hash branches in format. Each is linked
        // the first time its branch's hash matches, so a key that never appears never links its
        // site.
        FactionChatFormatter.Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage
                                .site(bootstrapHandle(), MethodHandles.lookup(), "㾃", stringCallType()),
                        null);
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

    private static String decodeString11(int index, long key) {
        FactionChatFormatter.Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage
                                .site(bootstrapHandle(), MethodHandles.lookup(), "㾏", stringCallType()),
                        null);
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

    private static String decodeString12(int index, long key) {
        FactionChatFormatter.Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage
                                .site(bootstrapHandle(), MethodHandles.lookup(), "㾒", stringCallType()),
                        null);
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

    private static String decodeString13(int index, long key) {
        FactionChatFormatter.Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage
                                .site(bootstrapHandle(), MethodHandles.lookup(), "㾀", stringCallType()),
                        null);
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

    private static String decodeString14(int index, long key) {
        FactionChatFormatter.Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage
                                .site(bootstrapHandle(), MethodHandles.lookup(), "㾕", stringCallType()),
                        null);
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

    private static String decodeString15(int index, long key) {
        FactionChatFormatter.Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage
                                .site(bootstrapHandle(), MethodHandles.lookup(), "㾆", stringCallType()),
                        null);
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

    private static String decodeString16(int index, long key) {
        FactionChatFormatter.Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage
                                .site(bootstrapHandle(), MethodHandles.lookup(), "㾌", stringCallType()),
                        null);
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

    private static String decodeString17(int index, long key) {
        FactionChatFormatter.Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage
                                .site(bootstrapHandle(), MethodHandles.lookup(), "㾉", stringCallType()),
                        null);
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

    private static String decodeString18(int index, long key) {
        // decodeString18 to decodeString25 supply the text around tags and names in format's cases
        // 0, 1, 6 and 7.
        FactionChatFormatter.Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage
                                .site(bootstrapHandle(), MethodHandles.lookup(), "㾘", stringCallType()),
                        null);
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

    private static String decodeString19(int index, long key) {
        FactionChatFormatter.Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage
                                .site(bootstrapHandle(), MethodHandles.lookup(), "㾛", stringCallType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeString20(int index, long key) {
        FactionChatFormatter.Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage
                                .site(bootstrapHandle(), MethodHandles.lookup(), "㾞", stringCallType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeString21(int index, long key) {
        FactionChatFormatter.Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage
                                .site(bootstrapHandle(), MethodHandles.lookup(), "㾡", stringCallType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeString22(int index, long key) {
        FactionChatFormatter.Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage
                                .site(bootstrapHandle(), MethodHandles.lookup(), "㾤", stringCallType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeString23(int index, long key) {
        FactionChatFormatter.Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage
                                .site(bootstrapHandle(), MethodHandles.lookup(), "㾧", stringCallType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeString24(int index, long key) {
        FactionChatFormatter.Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage
                                .site(bootstrapHandle(), MethodHandles.lookup(), "㾪", stringCallType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeString25(int index, long key) {
        FactionChatFormatter.Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage
                                .site(bootstrapHandle(), MethodHandles.lookup(), "㾭", stringCallType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeString26(int index, long key) {
        // Linked only when relPrefix gets a null role, to decrypt the IllegalArgumentException
        // message.
        FactionChatFormatter.Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage
                                .site(bootstrapHandle(), MethodHandles.lookup(), "㾀", stringCallType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeString27(int index, long key) {
        // decodeString27 to decodeString31 back relPrefix when Rel.getPrefix is missing: one for
        // each case of the RelSwitchMap switch, plus the default.
        FactionChatFormatter.Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage
                                .site(bootstrapHandle(), MethodHandles.lookup(), "㾃", stringCallType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeString28(int index, long key) {
        FactionChatFormatter.Linkage linked = Linkage.cells.get(29);
        if (linked == null) {
            try {
                linked = Linkage.keep(29, Linkage
                                .site(bootstrapHandle(), MethodHandles.lookup(), "㾆", stringCallType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(29, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeString29(int index, long key) {
        FactionChatFormatter.Linkage linked = Linkage.cells.get(30);
        if (linked == null) {
            try {
                linked = Linkage.keep(30, Linkage
                                .site(bootstrapHandle(), MethodHandles.lookup(), "㾉", stringCallType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(30, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeString30(int index, long key) {
        FactionChatFormatter.Linkage linked = Linkage.cells.get(31);
        if (linked == null) {
            try {
                linked = Linkage.keep(31, Linkage
                                .site(bootstrapHandle(), MethodHandles.lookup(), "㾌", stringCallType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(31, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeString31(int index, long key) {
        // Cell 32 is the last of the 33 in Linkage.cells. Adding another such method needs a
        // larger array, since AtomicReferenceArray.get throws for an index past its length.
        FactionChatFormatter.Linkage linked = Linkage.cells.get(32);
        if (linked == null) {
            try {
                linked = Linkage.keep(32, Linkage
                                .site(bootstrapHandle(), MethodHandles.lookup(), "㾏", stringCallType()),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(32, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    static {
        // Runs after the field initializers above it (defaultCase and site13Int) and sets every
        // index and key field before allocating the tables. Each value is a rotation or bit
        // reversal of a constant; for example, Integer.reverse(Integer.MIN_VALUE) is 1.
        site13LongA = Long.reverse(-1827836305790061365L);
        site13LongB = Long.reverse(-8502796096475496448L);
        site13Case = Integer.reverse(0);
        site10IntA = Integer.reverse(Integer.MIN_VALUE);
        // -1 rotated by any distance is still -1, so each IntB built this way leaves its IntA
        // unchanged when the two are ANDed.
        site10IntB = (-1 >>> 206 | -1 << -206) & ~0;
        site10Long = Long.reverse(7827881295292282059L);
        site10Case = 33554432 >>> 89 | 33554432 << -89;
        site15Int = Integer.reverse(1073741824);
        site15Long = Long.reverse(7827881295292282059L);
        site15Case = Integer.reverse(1073741824);
        site17Int = (201326592 >>> 250 | 201326592 << ~250 + 1) & ~0;
        site17Long = Long.reverse(7827881295292282059L);
        site17Case = 50331648 >>> 120 | 50331648 << -120;
        site16Int = 512 >>> 199 | 512 << ~199 + 1;
        site16LongA = Long.reverse(-1827836305790061365L);
        site16LongB = Long.reverse(-8502796096475496448L);
        site16Case = 268435456 >>> 58 | 268435456 << ~58 + 1;
        site11IntA = Integer.reverse(-1610612736);
        site11IntB = (-1 >>> 172 | -1 << ~172 + 1) & ~0;
        site11Long = Long.reverse(7827881295292282059L);
        site11Case = Integer.reverse(-1610612736);
        site12IntA = Integer.reverse(1610612736);
        site12IntB = -1 >>> 93 | -1 << -93;
        site12Long = Long.reverse(7827881295292282059L);
        site12Case = (98304 >>> 238 | 98304 << ~238 + 1) & ~0;
        // 1879048192 is 7 times 2 to the 28th. Rotating right by 28 (92 mod 32) gives 7, so the
        // hash 1539404893 branch compares against cipherTexts[7].
        site14IntA = 1879048192 >>> 92 | 1879048192 << ~92 + 1;
        site14IntB = -1 >>> 255 | -1 << ~255 + 1;
        site14Long = Long.reverse(7827881295292282059L);
        site14Case = Integer.reverse(-536870912);
        site18Int = 1073741824 >>> 187 | 1073741824 << -187;
        site18Long = Long.reverse(7827881295292282059L);
        site19IntA = Integer.reverse(-1879048192);
        site19IntB = (-1 >>> 88 | -1 << -88) & ~0;
        site19Long = Long.reverse(7827881295292282059L);
        site20Int = 167772160 >>> 248 | 167772160 << ~248 + 1;
        site20Long = Long.reverse(7827881295292282059L);
        site21Int = (180224 >>> 174 | 180224 << ~174 + 1) & ~0;
        site21Long = Long.reverse(7827881295292282059L);
        powerDecimals = (8 >>> 35 | 8 << ~35 + 1) & ~0;
        site22Int = (12288 >>> 10 | 12288 << -10) & ~0;
        site22LongA = Long.reverse(-1827836305790061365L);
        site22LongB = Long.reverse(-8502796096475496448L);
        site23Int = (1703936 >>> 113 | 1703936 << -113) & ~0;
        site23LongA = Long.reverse(-1827836305790061365L);
        site23LongB = Long.reverse(-8502796096475496448L);
        site24IntA = (112 >>> 35 | 112 << ~35 + 1) & ~0;
        site24IntB = -1 >>> 59 | -1 << -59;
        site24Long = Long.reverse(7827881295292282059L);
        site25IntA = (1006632960 >>> 186 | 1006632960 << -186) & ~0;
        site25IntB = Integer.reverse(-1);
        site25Long = Long.reverse(7827881295292282059L);
        stringCount = Integer.reverse(268435456);
        index0 = Integer.reverse(0);
        site2Int = Integer.reverse(134217728);
        site2Long = Long.reverse(7827881295292282059L);
        index1 = 4 >>> 226 | 4 << -226;
        // 136 is 17 times 8. Rotating right by 3 (227 mod 32) gives 17, and every bit shifted left
        // by 29 falls off, so getStrings slot 1 reads cipherTexts[17].
        site3Int = 136 >>> 227 | 136 << ~227 + 1;
        site3LongA = Long.reverse(-1827836305790061365L);
        site3LongB = Long.reverse(-8502796096475496448L);
        index2 = Integer.reverse(1073741824);
        site4Int = Integer.reverse(1207959552);
        site4LongA = Long.reverse(-1827836305790061365L);
        site4LongB = Long.reverse(-8502796096475496448L);
        index3 = 24576 >>> 45 | 24576 << -45;
        site5IntA = Integer.reverse(-939524096);
        site5IntB = Integer.reverse(-1);
        site5Long = Long.reverse(7827881295292282059L);
        index4 = Integer.reverse(536870912);
        site6Int = 41943040 >>> 149 | 41943040 << ~149 + 1;
        site6LongA = Long.reverse(-1827836305790061365L);
        site6LongB = Long.reverse(-8502796096475496448L);
        index5 = 20 >>> 34 | 20 << ~34 + 1;
        site7Int = Integer.reverse(-1476395008);
        site7Long = Long.reverse(7827881295292282059L);
        index6 = Integer.reverse(1610612736);
        site8Int = Integer.reverse(1744830464);
        site8LongA = Long.reverse(-1827836305790061365L);
        site8LongB = Long.reverse(-8502796096475496448L);
        index7 = Integer.reverse(-536870912);
        site9IntA = 771751936 >>> 217 | 771751936 << -217;
        site9IntB = Integer.reverse(-1);
        site9Long = Long.reverse(7827881295292282059L);
        site26IntA = Integer.reverse(402653184);
        site26IntB = Integer.reverse(-1);
        site26Long = Long.reverse(7827881295292282059L);
        site27Int = Integer.reverse(-1744830464);
        site27LongA = Long.reverse(-1827836305790061365L);
        site27LongB = Long.reverse(-8502796096475496448L);
        site28Int = (104 >>> 194 | 104 << -194) & ~0;
        site28Long = Long.reverse(7827881295292282059L);
        site29Int = Integer.reverse(-671088640);
        site29LongA = Long.reverse(-1827836305790061365L);
        site29LongB = Long.reverse(-8502796096475496448L);
        site30Int = Integer.reverse(939524096);
        site30LongA = Long.reverse(-1827836305790061365L);
        site30LongB = Long.reverse(-8502796096475496448L);
        site31Int = (59392 >>> 235 | 59392 << -235) & ~0;
        site31LongA = Long.reverse(-1827836305790061365L);
        site31LongB = Long.reverse(-8502796096475496448L);
        site1IntA = Integer.reverse(2013265920);
        site1IntB = Integer.reverse(-1);
        site1Long = Long.reverse(7827881295292282059L);
        // Both sizes must be at least 32, because initCipherTexts writes slots 0 to 31. Each is
        // the bit-reverse of 2 to the 26th, which is 32.
        cacheSize = Integer.reverse(67108864);
        cipherTextCount = Integer.reverse(67108864);
        // -268435455 is 0xF0000001. Shifted right by 28 (92 mod 32) it gives 15, and shifted left
        // by 4 it gives 16, so the OR is 31: the startup string comes from cipherTexts[31].
        site0Int = -268435455 >>> 92 | -268435455 << ~92 + 1;
        site0LongA = Long.reverse(-1827836305790061365L);
        site0LongB = Long.reverse(-8502796096475496448L);
        // Both tables must exist before initCipherTexts stores into cipherTexts, and before any
        // call reaches a, which reads both.
        decodedCache = new String[cacheSize];
        cipherTexts = new String[cipherTextCount];
        initCipherTexts();
        // This goes through the whole path during class initialization: linking the bootstrap
        // handle, linking cell 0, and decrypting through a. Any exception that is not an Error
        // therefore surfaces as ExceptionInInitializerError, and the class becomes unusable.
        startupString = decodeString0(site0Int, site0LongA ^ site0LongB);
    }

    /**
     * Holds one outcome per cell, either a linked value or the LinkageError that linking raised,
     * so a failure is remembered as firmly as a success.
     */
    private static final class Linkage {
        /**
         * 33 slots, numbered 0 to 32: one per decodeString method plus one for the bootstrap
         * handle.
         */
        static final AtomicReferenceArray<FactionChatFormatter.Linkage> cells = new AtomicReferenceArray<>(33);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static FactionChatFormatter.Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet writes only into an empty cell, and the method then returns whatever
            // the cell holds, so a thread that loses a race gets the winner's entry rather than
            // its own.
            cells.compareAndSet(cell, null,
                    new FactionChatFormatter.Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                // Throws the stored error rather than returning null, so callers see the original
                // linkage failure on every use.
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * arguments are the lookup, the name and the requested MethodType, passed in that order to
         * the bootstrap, whose result must be a CallSite.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Calls the bootstrap and passes its result through an identity handle for the class in
         * arguments[2], which converts the result to that class. A bootstrap that lacks a leading
         * Lookup parameter or has fewer than two parameters is refused.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>) arguments[2])
                            .invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as is. Otherwise the error type follows the
            // exception class; for example, a NoSuchMethodException with no cause becomes a
            // NoSuchMethodError whose cause is that exception. Any other exception becomes
            // IncompatibleClassChangeError.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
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

                // The cause is the original exception's own cause when it has one, and otherwise
                // the exception itself, so the reflective failure stays visible in the stack
                // trace.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Same unchecked throw as rethrow in the outer class: the inferred T lets the
            // decodeString methods throw any Throwable from the call-site target without declaring
            // it.
            throw (T) thrown;
        }
    }
}
