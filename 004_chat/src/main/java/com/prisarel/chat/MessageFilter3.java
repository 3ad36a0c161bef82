/*
 * Filters chat for public, private and proxied private messages. The handlers run the text through
 * word replacement and then automatic capitalization and punctuation, cancel the event if nothing
 * is left, and then turn '&' codes into section-sign codes according to the sender's permissions.
 * Permission nodes, separators and other fixed texts are kept as Base64 ciphertext in the encoded
 * array, and a(int, long) decrypts each one on first use and caches it in decoded. Each text is
 * reached through a small accessor that links a MutableCallSite once through the bootstrap c() and
 * keeps it in a Linkage cell. Static initialization must fill encoded before any accessor runs,
 * and preloadText forces one decryption while the class loads.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;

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
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

/**
 * Implements the ChatMessageListener callbacks. Instances hold no fields, so all state is static
 * and shared by every instance.
 */
public class MessageFilter3 implements ChatMessageListener {

    // Keys handed to the text lookups below.
    private static final long COMBINED_KEY = Long.reverse(5507209861867277812L) ^ Long.reverse(5908722711110090752L);
    /**
     * Neither constant is used as a cipher key directly. a() XORs whichever one it receives with
     * two more constants before building the key bytes.
     */
    private static final long SINGLE_KEY = Long.reverse(2192560536122592756L);

    /**
     * Written once in loadEncodedTexts and read only there to derive a local key value. a() does
     * not use it.
     */
    private static long keySeed;
    /**
     * Plaintext cache indexed by slot, where a null entry means that slot has not been decrypted
     * yet. Both arrays have 28 slots, matching indices 0 through 27 passed by the accessors.
     */
    private static String[] decoded;
    /**
     * Base64 ciphertext per slot, filled by loadEncodedTexts. a() reads the entry at the same
     * index, so a slot must be set before its text is first requested.
     */
    private static String[] encoded;
    /**
     * Decrypted from slot 27 while the class initializes. A wrong key or a damaged entry therefore
     * fails class loading instead of failing at the first chat message.
     */
    private static final String preloadedText;
    /**
     * Characters that already close a sentence. filterMessage adds no automatic period when the
     * message ends in one of them.
     */
    private static final Set<Character> PUNCTUATION;

    static {
        // The arrays must exist before loadEncodedTexts writes into encoded, and loadEncodedTexts
        // must finish before preloadText decrypts encoded[27]. Reordering these three lines causes
        // a NullPointerException during class initialization.
        decoded = new String[28];
        encoded = new String[28];
        loadEncodedTexts();
        preloadedText = preloadText(27, SINGLE_KEY);
        // A boxed Character array makes Arrays.asList return a List<Character> that the HashSet
        // can copy. A char[] would instead become a single-element list.
        Character[] characters = new Character[7];
        characters[0] = '!';
        characters[1] = '?';
        characters[2] = '.';
        characters[3] = ';';
        characters[4] = ',';
        characters[5] = ':';
        characters[6] = '-';
        PUNCTUATION = new HashSet<>(Arrays.asList(characters));
    }

    // True when the word must be left without automatic capitalization and punctuation.
    private boolean isExempt(String word) {
        // The prefix checks use this lowercased copy, but the uppercase scan below reads the
        // original word, so letter case only matters for the final piece.
        String lower = word.toLowerCase();
        // A word that starts with either looked-up prefix is exempt at once, without the piece
        // checks.
        if (!lower.startsWith(firstExemptPrefix(7, SINGLE_KEY)) && !lower.startsWith(secondExemptPrefix(8, COMBINED_KEY))) {
            // Both separators are passed to String.split, so they are read as regular expressions.
            // If the word consists only of separator matches, split returns an empty array and the
            // whole word is used instead.
            String[] parts = word.split(outerSeparator(9, COMBINED_KEY));
            // Only the text before the first outer separator is examined, and that text is then
            // cut into pieces by the inner separator.
            String[] pieces = (parts.length > 0 ? parts[0] : word).split(innerSeparator(10, COMBINED_KEY));
            // At least two pieces are required, so a word with no inner separator is never exempt
            // through this path.
            if (pieces.length >= 2) {
                String last = pieces[pieces.length - 1];
                // The final piece must be 2 to 5 characters long with no uppercase letter. For
                // example, pieces [abc, de] end in de, which has length 2 and is all lowercase, so
                // the word is exempt. [abc, De] fails on D, and [abc, defghi] fails on its length
                // of 6.
                if (last.length() <= 5 && last.length() >= 2) {
                    char[] chars = last.toCharArray();
                    int length = chars.length;
                    for (int index = 0; index < length; index++) {
                        if (Character.isUpperCase(chars[index])) {
                            return false;
                        }
                    }
                    return true;
                }
            }
            // Reached when there are fewer than two pieces or the final piece falls outside the 2
            // to 5 length range.
            return false;
        }
        return true;
    }

    // Bootstrap for the text call sites: binds them to a(int, long).
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Finds a static method in this class, with a type parsed from a descriptor string through
        // this class's loader, and adapts it with asType to the requested type. The name argument
        // does not affect which method is bound; it only appears in the error message, so every
        // accessor gets a site for the same method.
        try {
            return new MutableCallSite(lookup.findStatic(MessageFilter3.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoder.decode("\u052a\u054c\u054e\u052e\u0552\u0571\u0569\u057f\u056b\u053a\u0578\u056e\u057c\u0576\u053f\u0564\u0586\u0585\u057d\u0583\u057d\u0552",
                    (byte) 70, 69), MessageFilter3.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup or type failure becomes a RuntimeException that carries the requested
            // name and type. Linkage.site then wraps it in a BootstrapMethodError.
            throw new RuntimeException(TextDecoder.unscramble("\u016e\u017b\u017a\u013d\u017d\u0179\u0174\u017d\u0188\u0177\u0144\u0179\u017f\u0179\u018d\u0149\u04e2\u04e4\u04d7\u04dc\u04d2\u04d9\u04d5\u04da\u04c6\u04ec\u04dc\u0160",
                    (byte) 70, 66) + name + SymbolDecoder.unscramble("\u0145", (byte) 70, 66)
                    + type.toString(), e);
        }
    }

    /**
     * Fills encoded with the Base64 ciphertext for every slot. Each value comes from a helper call
     * that takes an escaped literal and two small numeric arguments, and the slot numbers must
     * match the indices the accessors pass to a().
     */
    private static void loadEncodedTexts() {
        try {
            // The local key is derived by XOR from this seed and split into eight bytes the same
            // way a() does it.
            keySeed = 3436532418978362930L;
            long key = keySeed ^ 0xdadc995ea0635ca6L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (18 + 50), (byte) (68 + 1),
                    (byte) (19 + 64), (byte) (12 + 35), 67, (byte) (60 + 6), (byte) (53 + 14), 47, (byte) (33 + 47),
                    (byte) (38 + 37), (byte) (64 + 3), (byte) (48 + 35), (byte) (12 + 41), (byte) (34 + 46),
                    (byte) (90 + 7), (byte) (31 + 69), (byte) (39 + 61), (byte) (23 + 82), (byte) (24 + 86),
                    (byte) (13 + 90)}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (58 + 11), 83},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int passes = 1;
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0:
                        // Slot 0 is read by privateNode and supplies the base permission for
                        // direct private messages.
                        encoded[0] = CharDecoder.decode("\u0558\u0580\u0559\u0550\u054c\u054f\u053f\u0586\u0554\u0567\u0550\u055a\u0583\u0585\u053e\u0562\u054b\u0579\u0549\u0571\u0587\u055b\u0558\u0559",
                                (byte) 73, 69);
                        // Slot 1 is read by proxyPrivateNode, the base permission for proxied
                        // private messages.
                        encoded[1] = ShiftDecoder.unscramble("\u0164\u018c\u0165\u015c\u0158\u015b\u014b\u0192\u0160\u0173\u015c\u0166\u018f\u0191\u014a\u016e\u0157\u0185\u0155\u017d\u0193\u0167\u0164\u0165",
                                (byte) 73, 66);
                        // Slot 2 is the suffix that grants word replacement when it is not enabled
                        // for everyone.
                        encoded[2] = OffsetDecoder.reveal("\u057a\u0571\u057c\u0578\u055f\u0558\u055b\u0556\u0582\u0566\u0565\u0580\u0548\u0555\u0581\u0555\u0585\u055a\u054d\u057e\u055d\u0566\u0562\u058d\u0586\u0564\u056c\u0588\u059b\u0564\u059c\u0571",
                                (byte) 73, 70);
                        // Slots 3 and 4 are the split pattern and the joining text for
                        // word-by-word replacement. If they do not agree, replaced messages come
                        // back with different spacing.
                        encoded[3] = KeyedDecoder.reveal("\u056c\u0568\u0553\u0555\u053d\u0552\u0550\u053f\u0554\u0560\u0560\u054d",
                                (byte) 73, 70);
                        encoded[4] = MaskDecoder.reveal("\u056c\u0568\u0553\u0555\u053d\u0552\u0550\u053f\u0554\u0560\u0560\u054d",
                                (byte) 73, 70);
                        // Slot 5 is the grammar permission suffix, and slot 6 is the pattern that
                        // isolates the last word.
                        encoded[5] = SymbolDecoder.reveal("\u056c\u055c\u0573\u0570\u0558\u055a\u0551\u0557\u0540\u0557\u0547\u055c\u0565\u0584\u057b\u055d\u058f\u054f\u0569\u0587\u054a\u056b\u0558\u0559",
                                (byte) 73, 70);
                        encoded[6] = SeedDecoder.unmask("\u0178\u0174\u015f\u0161\u0149\u015e\u015c\u014b\u0160\u016c\u016c\u0159",
                                (byte) 73, 65);
                        // Slots 7 and 8 are the exempt prefixes, and slots 9 and 10 are the outer
                        // and inner separators used by isExempt.
                        encoded[7] = RotationDecoder.unmask("\u0141\u0177\u0189\u0181\u017f\u0178\u017c\u017f\u0184\u0189\u018a\u0159",
                                (byte) 73, 65);
                        encoded[8] = PaddingDecoder.unwrap("\u04d2\u04ff\u04dd\u04ec\u04f9\u04ef\u04f9\u04dd\u050f\u04f1\u04fd\u04d8",
                                (byte) 73, 68);
                        encoded[9] = IndexDecoder.reveal("\u054a\u054c\u0561\u053c\u054a\u056e\u0580\u057b\u055d\u0541\u0576\u054d",
                                (byte) 73, 70);
                        encoded[10] = TableDecoder.unshift("\u04f5\u04d4\u04fa\u04c7\u050b\u0503\u0502\u050b\u04cf\u04f2\u04ef\u04d8",
                                (byte) 73, 67);
                        // Slots 11 through 22 are the permission nodes and suffixes read by
                        // translateCodes, with four per category for public messages and one per
                        // category for private messages.
                        encoded[11] = SymbolDecoder.reveal("\u057f\u056c\u0538\u0554\u054c\u0574\u0544\u0565\u053c\u053e\u0568\u0544\u0582\u0575\u058a\u0586\u056f\u056e\u0548\u0592\u054a\u0581\u0558\u0559",
                                (byte) 73, 70);
                        encoded[12] = IndexDecoder.unwrap("\u04fb\u04f3\u04dd\u04db\u050b\u04ce\u050b\u0505\u04e5\u04c8\u04f3\u04d8",
                                (byte) 73, 68);
                        encoded[13] = TextDecoder.unshift("\u050a\u04f7\u04c3\u04df\u04d7\u04ff\u04cf\u04f0\u04c7\u04c9\u04fc\u04ca\u04e4\u04f5\u04e7\u0504\u04d6\u04e7\u04fc\u050b\u04d9\u051c\u04e3\u04e4",
                                (byte) 73, 67);
                        encoded[14] = StringDecoder.unscramble("\u0176\u0144\u0169\u0164\u0179\u0161\u0160\u0149\u016f\u018c\u0174\u0159",
                                (byte) 73, 66);
                        encoded[15] = PaddingDecoder.unwrap("\u04fc\u04dd\u04bd\u04f7\u04c8\u04e2\u04e4\u04e6\u04fc\u04c9\u0502\u0513\u04d2\u04f6\u050b\u04e3\u04d8\u0511\u04f1\u051d\u051d\u051c\u04e3\u04e4",
                                (byte) 73, 68);
                        encoded[16] = StringDecoder.unmask("\u0179\u017f\u0184\u0166\u0180\u014c\u016e\u017b\u017c\u014a\u0170\u0159",
                                (byte) 73, 65);
                        encoded[17] = BlockDecoder.reveal("\u0568\u0570\u054e\u0575\u0576\u0562\u053a\u057d\u0553\u0553\u057c\u0545\u057b\u058b\u056d\u0561\u0546\u0581\u0571\u055d\u055e\u055b\u0558\u0559",
                                (byte) 73, 70);
                        encoded[18] = StreamDecoder.decode("\u0547\u0551\u0578\u0554\u054b\u055e\u0583\u055b\u0572\u053f\u0554\u054d",
                                (byte) 73, 69);
                        encoded[19] = KeyedDecoder.unmask("\u017c\u0174\u015e\u015c\u018c\u014f\u018c\u0186\u0166\u0149\u0174\u0159",
                                (byte) 73, 65);
                        encoded[20] = KeyedDecoder.reveal("\u056a\u0538\u055d\u0558\u056d\u0555\u0554\u053d\u0563\u0580\u0568\u054d",
                                (byte) 73, 70);
                        encoded[21] = ChunkDecoder.unshift("\u04f8\u04fe\u0503\u04e5\u04ff\u04cb\u04ed\u04fa\u04fb\u04c9\u04ef\u04d8",
                                (byte) 73, 67);
                        encoded[22] = PrefixDecoder.unmask("\u0153\u015d\u0184\u0160\u0157\u016a\u018f\u0167\u017e\u014b\u0160\u0159",
                                (byte) 73, 65);
                        encoded[23] = SeedDecoder.unwrap("\u04f5\u04fa\u0503\u04de\u04c6\u050f\u04ef\u04e0\u0512\u04f3\u04ca\u04d8",
                                (byte) 73, 68);
                        // Slots 23 and 24 are the per-code suffixes for colors and formats. The
                        // code character is appended after them.
                        encoded[24] = SuffixDecoder.decode("\u0537\u0552\u054a\u057f\u056f\u0540\u0580\u054e\u0543\u0555\u0583\u056a\u058a\u0588\u0566\u053f\u0584\u058d\u056a\u058c\u058e\u0581\u0558\u0559",
                                (byte) 73, 69);
                        // Slot 25 prefixes the UnsupportedOperationException message in
                        // translateCodes.
                        encoded[25] = BlockDecoder.unshift("\u04d1\u04e2\u04ca\u04e4\u04f6\u04e1\u04cb\u04e3\u0511\u0504\u0512\u0512\u04eb\u04e8\u04d5\u04f0\u04d9\u04d1\u050c\u0516\u050d\u050c\u04eb\u050b\u04eb\u04e1\u04e3\u04f8\u0524\u0526\u051d\u04fc",
                                (byte) 73, 67);
                        // Slot 26 is the listener name returned by getName, and slot 27 is the
                        // text preloaded at class initialization.
                        encoded[26] = ByteDecoder.unscramble("\u0147\u017e\u0177\u0147\u015a\u0148\u0164\u017f\u0163\u018a\u0175\u0168\u0155\u0193\u0163\u0165\u0172\u0172\u0186\u016e\u015e\u0177\u0164\u0165",
                                (byte) 73, 66);
                        encoded[27] = SymbolDecoder.unscramble("\u0147\u017e\u0177\u0147\u015a\u0148\u0164\u017f\u0163\u018a\u0175\u0168\u0155\u0193\u0163\u0165\u0172\u0172\u0186\u016e\u015e\u0177\u0164\u0165",
                                (byte) 73, 66);
                        break;
                    case 1:
                        encoded[0] = TableDecoder.reveal("\u0558\u0580\u0559\u0550\u054c\u054f\u053f\u0586\u0554\u0567\u0551\u0540\u0572\u0580\u0549\u0581\u058e\u058c\u055e\u054d\u056b\u055b\u0558\u0559",
                                (byte) 73, 70);
                        encoded[1] = PaddingDecoder.unscramble("\u0164\u018c\u0165\u015c\u0158\u015b\u014b\u0192\u0160\u0173\u015c\u0165\u018b\u0189\u0165\u0163\u0153\u0176\u0192\u0170\u017a\u019d\u0164\u0165",
                                (byte) 73, 66);
                        encoded[2] = ShiftDecoder.unwrap("\u0505\u04fc\u0507\u0503\u04ea\u04e3\u04e6\u04e1\u050d\u04f1\u04f0\u050b\u04d3\u04e0\u050c\u04e0\u0510\u04e5\u04d8\u0509\u04e8\u04f2\u051f\u0518\u04f9\u04fe\u04e1\u04fd\u04e5\u0524\u0504\u0528",
                                (byte) 73, 68);
                        encoded[3] = PaddingDecoder.decode("\u0557\u0559\u0581\u0554\u0539\u0564\u0553\u0563\u056f\u0588\u0564\u054d",
                                (byte) 73, 69);
                        encoded[4] = RotationDecoder.unmask("\u0158\u0178\u0189\u0143\u0176\u015f\u014a\u0148\u017c\u0172\u0174\u0159",
                                (byte) 73, 65);
                        encoded[5] = IndexDecoder.unscramble("\u0178\u0168\u017f\u017c\u0164\u0166\u015d\u0163\u014c\u0163\u014a\u018c\u014d\u0156\u018c\u0171\u0151\u019b\u0169\u0156\u019a\u0191\u015d\u0182\u0196\u015c\u019b\u0184\u0185\u0179\u0193\u0194",
                                (byte) 73, 66);
                        encoded[6] = BlockDecoder.unscramble("\u0187\u0159\u0146\u0162\u016e\u0184\u014c\u018a\u015b\u0189\u014f\u0159",
                                (byte) 73, 66);
                        encoded[7] = SeedDecoder.unshift("\u0507\u0505\u04f9\u0507\u0501\u0508\u0503\u04eb\u04fd\u0512\u04ea\u04e1\u0507\u04d2\u04e2\u04f2\u04d4\u050a\u04d3\u04fd\u04f6\u04e6\u04e3\u04e4",
                                (byte) 73, 67);
                        encoded[8] = MaskDecoder.unshift("\u04d3\u04fe\u04f9\u0504\u04d7\u04ef\u04fc\u0501\u04ed\u04e1\u04db\u04d8",
                                (byte) 73, 67);
                        encoded[9] = StringDecoder.unshift("\u0505\u0503\u04dc\u04d7\u04f6\u04fe\u050e\u0504\u0501\u0513\u04ce\u04d8",
                                (byte) 73, 67);
                        encoded[10] = WordDecoder.decode("\u0569\u053d\u055a\u0553\u0561\u053e\u0544\u053d\u056f\u057c\u0564\u054d",
                                (byte) 73, 69);
                        encoded[11] = PaddingDecoder.unscramble("\u018b\u0178\u0144\u0160\u0158\u0180\u0150\u0171\u0148\u014a\u017d\u016c\u0173\u0169\u0151\u0164\u0194\u0156\u0164\u017e\u016f\u0179\u016a\u015e\u019e\u0177\u0174\u019b\u0176\u0186\u0192\u0176",
                                (byte) 73, 66);
                        encoded[12] = LineDecoder.decode("\u057f\u0536\u0538\u057f\u057c\u053b\u0555\u0577\u0554\u057d\u0547\u055b\u0580\u0562\u054b\u0558\u055e\u054c\u0546\u0584\u057a\u0581\u0558\u0559",
                                (byte) 73, 69);
                        encoded[13] = TokenDecoder.unwrap("\u050a\u04f7\u04c3\u04df\u04d7\u04ff\u04cf\u04f0\u04c7\u04c9\u04f4\u0505\u04cf\u04eb\u0502\u04f2\u04f4\u0511\u04d7\u04f3\u050f\u0513\u0500\u04fc\u050f\u04f8\u050c\u04f5\u04fb\u04fe\u04ef\u0503",
                                (byte) 73, 68);
                        encoded[14] = KeyedDecoder.unscramble("\u015d\u0181\u016c\u015f\u015a\u016c\u0178\u014a\u0167\u0189\u0195\u018e\u015e\u015f\u0162\u0158\u0187\u017b\u0190\u0191\u017d\u0167\u0164\u0165",
                                (byte) 73, 66);
                        encoded[15] = SaltDecoder.unwrap("\u04fc\u04dd\u04bd\u04f7\u04c8\u04e2\u04e4\u04e6\u04fc\u04c9\u0504\u050b\u04fd\u04e6\u0510\u04f4\u0517\u04d3\u0503\u051c\u04d8\u051c\u04e3\u04e4",
                                (byte) 73, 68);
                        encoded[16] = OffsetDecoder.unshift("\u04f1\u04d9\u04ff\u0500\u04fe\u04ff\u0503\u050c\u04dd\u050e\u0505\u04e6\u050a\u0506\u0518\u04ca\u04f0\u04eb\u04f3\u0509\u04d3\u04f6\u04e3\u04e4",
                                (byte) 73, 67);
                        encoded[17] = SwapDecoder.unwrap("\u04f3\u04fb\u04d9\u0500\u0501\u04ed\u04c5\u0508\u04de\u04de\u0506\u04dc\u0515\u04ec\u04ec\u04f5\u04e8\u04d7\u0503\u04e9\u0508\u04f6\u04e3\u04e4",
                                (byte) 73, 68);
                        encoded[18] = SwapDecoder.unshift("\u0500\u04d6\u04e6\u04c9\u04c3\u04ff\u04d9\u04e2\u04ee\u04f0\u0509\u04d8",
                                (byte) 73, 67);
                        encoded[19] = PairDecoder.unscramble("\u015f\u017a\u0163\u0158\u0149\u0157\u018f\u0163\u015c\u016e\u014a\u0168\u016c\u018c\u0190\u014b\u0193\u0166\u0178\u016a\u0187\u0167\u0164\u0165",
                                (byte) 73, 66);
                        encoded[20] = TokenDecoder.unshift("\u04c0\u050b\u04e7\u04d8\u04f9\u04d7\u04e3\u0508\u04fd\u04f3\u04dc\u0511\u04e7\u050c\u04f8\u0503\u04f6\u04d3\u04d8\u050b\u04fd\u04e6\u04e3\u04e4",
                                (byte) 73, 67);
                        encoded[21] = WordDecoder.unmask("\u015b\u0181\u0187\u0159\u0166\u015a\u0181\u0184\u017f\u0161\u0164\u0163\u0151\u0196\u0183\u0191\u0175\u016c\u017d\u0199\u019e\u0167\u0164\u0165",
                                (byte) 73, 65);
                        encoded[22] = TextDecoder.unmask("\u017b\u0185\u018a\u0183\u017b\u018b\u0161\u0182\u018a\u0190\u016c\u0159",
                                (byte) 73, 65);
                        encoded[23] = MixDecoder.unwrap("\u04c2\u04e4\u04e3\u04dd\u0501\u050e\u04e1\u04d8\u04de\u04cd\u04ef\u0514\u0505\u050c\u04ed\u04d7\u04e5\u04d4\u04fc\u04ef\u04eb\u050c\u04e3\u04e4",
                                (byte) 73, 68);
                        encoded[24] = ChunkDecoder.unshift("\u04c2\u04dd\u04d5\u050a\u04fa\u04cb\u050b\u04d9\u04ce\u04e0\u0510\u04ea\u04e9\u04f0\u04d1\u04e3\u0514\u050c\u04cd\u04f5\u0516\u051c\u04e3\u04e4",
                                (byte) 73, 67);
                        encoded[25] = StringDecoder.decode("\u0546\u0557\u053f\u0559\u056b\u0556\u0540\u0558\u0586\u0579\u0587\u0587\u0560\u055d\u054a\u0565\u054e\u0546\u0581\u058b\u0582\u0588\u0585\u0566\u0595\u0567\u058c\u0568\u0576\u0583\u0589\u0585\u0588\u0570\u0581\u0561\u055b\u057c\u0580\u0572\u055c\u0576\u0588\u056d",
                                (byte) 73, 69);
                        encoded[26] = SymbolDecoder.unshift("\u04c6\u04fd\u04f6\u04c6\u04d9\u04c7\u04e3\u04fe\u04e2\u0509\u04f4\u0510\u04dd\u04cd\u0501\u0507\u04f1\u051b\u04f1\u04fd\u0519\u04da\u051a\u04ec\u04de\u0500\u04f6\u04f2\u04dc\u04f5\u04dd\u051c",
                                (byte) 73, 67);
                        encoded[27] = ByteDecoder.unscramble("\u0147\u017e\u0177\u0147\u015a\u0148\u0164\u017f\u0163\u018a\u017d\u0165\u0170\u0161\u0166\u0159\u016c\u0157\u016d\u017a\u018c\u0194\u0188\u019c\u018d\u0197\u015e\u017b\u01a0\u0177\u01a6\u0176",
                                (byte) 73, 66);
                        break;
                    case 2:
                        encoded[0] = PairDecoder.unshift("\u04c7\u04da\u04fc\u0508\u04e4\u0503\u04dd\u04cf\u04c8\u04e8\u04f1\u04e2\u04e4\u0501\u050b\u04e8\u04ec\u0519\u04cd\u050a\u04eb\u04fb\u04fe\u04eb\u0521\u050a\u04f1\u04e3\u050d\u0522\u0520\u051d",
                                (byte) 73, 67);
                        break;
                    case 4:
                        encoded[0] = KeyedDecoder.reveal("\u056b\u0539\u053e\u0571\u053e\u0584\u0543\u0555\u0581\u0573\u0545\u055b\u0562\u0569\u0548\u0579\u0557\u055d\u057d\u058f\u0560\u055b\u0558\u0559",
                                (byte) 73, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions from the cipher setup escape unchanged through sneakyThrow, even
            // though the method declares none. During static initialization such an exception ends
            // class loading.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public String getName() {
        // The listener's name is the text in slot 26, linked through cell 6.
        return nameText(26, COMBINED_KEY);
    }

    // Turns '&' codes into section codes, keeping only those the player may use.
    private String translateCodes(Player player, String message, String permission, boolean privateMessage) {
        // Four capability flags decide which code categories pass. Per-code permissions below can
        // still allow single color or format codes when a flag is false.
        boolean colors;
        boolean formats;
        boolean special;
        boolean extended;
        // For public messages, each category is granted by a fixed node or by the channel
        // permission with a suffix appended directly, so any separator has to be part of the
        // looked-up suffix. Private messages only use the base permission plus a suffix.
        if (!privateMessage) {
            colors = player.hasPermission(colorNode(11, SINGLE_KEY))
                    || player.hasPermission(permission + colorNodeSuffix(12, SINGLE_KEY));
            formats = player.hasPermission(formatNode(13, COMBINED_KEY))
                    || player.hasPermission(permission + formatNodeSuffix(14, SINGLE_KEY));
            special = player.hasPermission(specialNode(15, COMBINED_KEY))
                    || player.hasPermission(permission + specialNodeSuffix(16, COMBINED_KEY));
            extended = player.hasPermission(extendedNode(17, COMBINED_KEY))
                    || player.hasPermission(permission + extendedNodeSuffix(18, COMBINED_KEY));
        } else {
            colors = player.hasPermission(permission + privateColorSuffix(19, SINGLE_KEY));
            formats = player.hasPermission(permission + privateFormatSuffix(20, COMBINED_KEY));
            special = player.hasPermission(permission + privateSpecialSuffix(21, COMBINED_KEY));
            extended = player.hasPermission(permission + privateExtendedSuffix(22, SINGLE_KEY));
        }
        // Extended translation runs before the scan, so any '&' sequences it leaves in the text
        // are still handled by the loop below.
        if (extended) {
            message = ExtendedCodes.translate(message);
        }
        char[] chars = message.toCharArray();
        // The builder is sized to the input, since output never grows. An accepted code keeps two
        // characters, a denied one drops both, and an unknown one keeps its '&'.
        StringBuilder builder = new StringBuilder(chars.length);
        for (int index = 0; index < chars.length; index++) {
            char c = chars[index];
            // The final character is appended as is, so a trailing '&' stays literal and the
            // lookahead below never reads past the end of the array.
            if (index == chars.length - 1) {
                builder.append(c);
                break;
            }
            if (c == '&') {
                char next = chars[index + 1];
                // An '&' followed by a character that CodeType does not recognize is kept. That
                // next character is handled on the following iteration as ordinary text.
                CodeType type = CodeType.fromChar(next);
                if (type == null) {
                    builder.append(c);
                } else {
                    // The code character is lowercased before output and before building per-code
                    // permission names, so an uppercase code is emitted and checked in lowercase.
                    char code = Character.toLowerCase(next);
                    // The switch uses the ordinal, so the case numbers depend on the declaration
                    // order of CodeType's constants. Reordering them would swap which permission
                    // guards which category.
                    switch (type.ordinal()) {
                        case 0:
                            {
                                // Without the category flag, a single color code is still allowed
                                // by the permission plus suffix plus code character. If neither
                                // applies, nothing is appended and the index still advances, so
                                // the code disappears from the message. For example, with &Xhi
                                // where CodeType maps X to its first constant, the result is §xhi
                                // when allowed and hi when not.
                                if (!colors && !player.hasPermission(permission + colorCodeSuffix(23, COMBINED_KEY) + code)) {
                                    break;
                                }
                                builder.append('\u00a7');
                                builder.append(code);
                                break;
                            }
                        case 1:
                            {
                                // Format codes follow the same rule as colors, using the slot 24
                                // suffix for the per-code permission.
                                if (!formats && !player.hasPermission(permission + formatCodeSuffix(24, SINGLE_KEY) + code)) {
                                    break;
                                }
                                builder.append('\u00a7');
                                builder.append(code);
                                break;
                            }
                        case 2:
                            // Special codes have no per-code permission, so the category flag
                            // alone decides.
                            if (special) {
                                builder.append('\u00a7');
                                builder.append(code);
                            }
                            break;
                        default:
                            // Reached only for a CodeType constant past the third one. Its message
                            // text comes from slot 25.
                            throw new UnsupportedOperationException(unsupportedTypeText(25, SINGLE_KEY) + type);
                    }
                    // Skips the code character consumed together with '&', whether or not the code
                    // was kept.
                    index++;
                }
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    // Decrypts and caches the text stored at the given index; looked up by name from c().
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The argument key is XORed with two fixed constants, and the result becomes the cipher
        // key. Each call must therefore pass the same key its slot was encrypted under, or the
        // slot no longer decrypts to the same text.
        long mixedKey = key ^ 0x4aL ^ 0xdadc995ea0635ca6L;
        // The cipher is built only on a cache miss. The decoded array is written without locking,
        // so threads that miss at the same time may each decrypt and store the same text.
        if (decoded[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (20 + 48), (byte) (62 + 7), (byte) (40 + 43),
                        (byte) (2 + 45), (byte) (47 + 20), (byte) (60 + 6), (byte) (13 + 54), (byte) (3 + 44),
                        (byte) (60 + 20), (byte) (5 + 70), (byte) (52 + 15), (byte) (71 + 12), (byte) (24 + 29),
                        (byte) (76 + 4), (byte) (93 + 4), (byte) (12 + 88), (byte) (30 + 70), (byte) (82 + 23), 110,
                        103}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (31 + 37), (byte) (54 + 15), 83},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A failure to obtain the cipher or the key factory is rethrown unchecked with a
                // fixed message.
                throw new RuntimeException(SymbolDecoder.unshift("\u056b\u0578\u0577\u053a\u057a\u0576\u0571\u057a\u0585\u0574\u0541\u0576\u057c\u0576\u058a\u0546\u08df\u08e1\u08d4\u08d9\u08cf\u08d6\u08d2\u08d7\u08c3\u08e9\u08d9",
                        (byte) 113, 67));
            }
            // The eight key bytes are mixedKey in big-endian order: byte i is obtained by shifting
            // left i*8 bits and keeping the top eight. For 0x0102030405060708 this gives 01, 02
            // and so on up to 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (mixedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (mixedKey << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and DESKeySpec reads the eight bytes built above.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64-decoded, decrypted and read as UTF-8. If the key or the
            // entry is wrong, doFinal throws and nothing is cached, so the next call tries again.
            decoded[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encoded[index])), StandardCharsets.UTF_8);
        }
        return decoded[index];
    }

    @Override
    public void onPrivateMessage(PrivateMessageEvent event, nChat chat) {
        Player sender = event.getSender();
        // Slot 0 supplies the base permission that both filtering and code translation extend with
        // their suffixes.
        String permission = privateNode(0, COMBINED_KEY);
        String message = filterMessage(sender, event.getMessage(), permission);
        // A null result means word replacement emptied the message, so the event is cancelled
        // instead of sending an empty line.
        if (message == null) {
            event.setCancelled(true);
            return;
        }
        // Filtering runs before translation, so substitutes and the added period pass through the
        // '&' scan, and replacement never sees translated section codes.
        event.setMessage(translateCodes(sender, message, permission, true));
    }

    @Override
    public void onProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat chat) {
        // Only stage 0 is processed. Events at any other stage pass through untouched.
        if (event.getStage() == 0) {
            // The sender arrives as a name and is resolved with getPlayerExact. If that player is
            // not online on this server, the message is left unfiltered and not cancelled.
            Player sender = chat.server().getPlayerExact(event.getSender());
            if (sender == null) {
                return;
            }
            // Uses slot 1 as its base permission, separate from the one for direct private
            // messages.
            String permission = proxyPrivateNode(1, SINGLE_KEY);
            String message = filterMessage(sender, event.getMessage(), permission);
            if (message == null) {
                event.setCancelled(true);
                return;
            }
            event.setMessage(translateCodes(sender, message, permission, true));
        }
    }

    // Applies word replacements and automatic capitalization/punctuation; null when nothing is left.
    @Nullable
    private String filterMessage(Player player, String message, String permission) {
        // Replacement runs only when it is enabled in the settings and is either enabled for
        // everyone or granted through the permission plus the slot 2 suffix.
        if (ChatSettings.WORD_REPLACEMENT.isEnabled()
                && (ChatSettings.WORD_REPLACEMENT_FOR_ALL.isEnabled() || player.hasPermission(permission + replacementNodeSuffix(2, SINGLE_KEY)))) {
            // The message is split before the loop and again after each text replacement, and
            // single-word replacements edit this array across all entries.
            String[] words = message.split(wordSeparator(3, COMBINED_KEY));
            // Each entry holds the target text at index 0, a String array at index 1 and the
            // substitute at index 2. The casts throw ClassCastException if the settings supply
            // other types.
            for (Object[] replacement : ChatSettings.replacements()) {
                String target = (String) replacement[0];
                String substitute = (String) replacement[2];
                // A whole-message match, ignoring case, replaces the entire message and stops
                // processing of all later entries.
                if (message.equalsIgnoreCase(target)) {
                    message = substitute;
                    break;
                }
                String[] patterns = (String[]) replacement[1];
                // A single-element array switches to word mode, where every word equal to the
                // pattern, ignoring case, becomes the substitute. For words [Hi, there, hi] and
                // pattern hi, both Hi and hi are replaced.
                if (patterns.length == 1) {
                    String pattern = patterns[0];
                    boolean replaced = false;
                    for (int index = 0; index < words.length; index++) {
                        if (words[index].equalsIgnoreCase(pattern)) {
                            words[index] = substitute;
                            replaced = true;
                        }
                    }
                    // The message is rebuilt from the words only when something changed, so
                    // untouched messages keep their original spacing.
                    if (replaced) {
                        message = String.join(wordJoiner(4, COMBINED_KEY), words);
                    }
                    continue;
                }
                // Entries with any other array length use TextReplacer with the target string. The
                // words are then re-split so that later word-mode entries see the new text.
                message = TextReplacer.replace(message, target, substitute);
                words = message.split(wordSeparator(3, COMBINED_KEY));
            }
            // An empty result makes the caller cancel the event. When replacement runs, this also
            // guarantees that the grammar step has a last character to read.
            if (message.isEmpty()) {
                return null;
            }
        }
        // Grammar correction is gated the same way as replacement, using the slot 5 suffix.
        if (ChatSettings.AUTO_GRAMMAR.isEnabled()
                && (ChatSettings.AUTO_GRAMMAR_FOR_ALL.isEnabled() || player.hasPermission(permission + grammarNodeSuffix(5, SINGLE_KEY)))) {
            boolean capitalize = true;
            boolean punctuate = true;
            // The last character is read directly, so the message must be non-empty when this step
            // runs.
            char last = message.charAt(message.length() - 1);
            // If the message already ends in sentence punctuation, no period is added and the
            // exemption check is skipped, so capitalization still applies.
            if (PUNCTUATION.contains(last)) {
                punctuate = false;
            }
            if (punctuate) {
                // Only the last word, taken after splitting by the slot 6 pattern, is checked. An
                // exempt final word turns off both capitalization and the period for the whole
                // message.
                String[] words = message.split(lastWordSeparator(6, SINGLE_KEY));
                if (isExempt(words[words.length - 1])) {
                    capitalize = false;
                    punctuate = false;
                }
            }
            // For example, hello there becomes Capitalizer's output plus '.', hello there! is only
            // capitalized, and a message whose last word is exempt leaves this step unchanged.
            if (capitalize) {
                message = Capitalizer.capitalize(message);
            }
            if (punctuate) {
                message = message + '.';
            }
        }
        return message;
    }

    @Override
    public void onPublicMessage(PublicMessageEvent event, nChat chat) {
        Player sender = event.getSender();
        // Public messages take their base permission from the channel, so per-channel grants apply
        // alongside the fixed global nodes checked in translateCodes.
        String permission = event.getChannel().getPermission();
        String message = filterMessage(sender, event.getMessage(), permission);
        if (message == null) {
            event.setCancelled(true);
            return;
        }
        // Passing false selects the public permission branch in translateCodes.
        event.setMessage(translateCodes(sender, message, permission, false));
    }

    /**
     * The erased generic cast lets any Throwable, checked or not, be thrown without a throws
     * clause. The RuntimeException return type only lets callers write throw in front of the call;
     * the method never returns.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Each of the following methods stands for one dynamically linked call to a(int, long).

    private static String preloadText(int index, long key) {
        // Cell 0 holds the linked site for this call. On the first call the bootstrap builds the
        // site and keep stores it. A LinkageError is stored as well, so later calls rethrow the
        // same error instead of retrying.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", textType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs exactly the (int, long) to String shape, which textType supplies
            // and Linkage.site verifies. The result is the text of the slot given by index.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Exceptions from the target, including the crypto exceptions that a() declares, leave
            // unchanged through Linkage.pass.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the handle to c, which all accessors share. A reflective failure is first
        // converted by Linkage.failure into the matching LinkageError, so every later use rethrows
        // it.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(MessageFilter3.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches c's parameters (Lookup, String, MethodType) and its Object return type, which
     * findStatic requires exactly.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The type every text call site must have. Linkage.site rejects a site whose target type
     * differs.
     */
    private static MethodType textType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 2, slot 7: the first prefix that makes a word exempt in isExempt.
     */
    private static String firstExemptPrefix(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", textType()), null);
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
     * Cell 3, slot 8: the second exempt prefix, checked only when the first does not match.
     */
    private static String secondExemptPrefix(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", textType()), null);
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
     * Cell 4, slot 9: the split pattern that cuts off everything after the first outer separator.
     */
    private static String outerSeparator(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", textType()), null);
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
     * Cell 5, slot 10: the split pattern that divides the remaining text into pieces.
     */
    private static String innerSeparator(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", textType()), null);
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
     * Cell 6, slot 26: the listener name.
     */
    private static String nameText(int index, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", textType()), null);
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
     * Cell 7, slot 11: the fixed node that grants every color code in public messages.
     */
    private static String colorNode(int index, long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", textType()), null);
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
     * Cell 8, slot 12: the suffix appended to the channel permission for all color codes.
     */
    private static String colorNodeSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", textType()), null);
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
     * Cell 9, slot 13: the fixed node that grants every format code in public messages.
     */
    private static String formatNode(int index, long key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", textType()), null);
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
     * Cell 10, slot 14: the channel suffix for format codes.
     */
    private static String formatNodeSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", textType()), null);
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
     * Cell 11, slot 15: the fixed node for special codes.
     */
    private static String specialNode(int index, long key) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", textType()), null);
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
     * Cell 12, slot 16: the channel suffix for special codes.
     */
    private static String specialNodeSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", textType()), null);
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
     * Cell 13, slot 17: the fixed node that enables extended translation.
     */
    private static String extendedNode(int index, long key) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", textType()), null);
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
     * Cell 14, slot 18: the channel suffix that enables extended translation.
     */
    private static String extendedNodeSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e95", textType()), null);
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
     * Cell 15, slot 19: the private-message suffix for color codes.
     */
    private static String privateColorSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e98", textType()), null);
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
     * Cell 16, slot 20: the private-message suffix for format codes.
     */
    private static String privateFormatSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9b", textType()), null);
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
     * Cell 17, slot 21: the private-message suffix for special codes.
     */
    private static String privateSpecialSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9e", textType()), null);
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
     * Cell 18, slot 22: the private-message suffix for extended translation.
     */
    private static String privateExtendedSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea1", textType()), null);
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
     * Cell 19, slot 23: the per-code color suffix, which is followed by the lowercased code
     * character.
     */
    private static String colorCodeSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea4", textType()), null);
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
     * Cell 20, slot 24: the per-code format suffix, which is followed by the lowercased code
     * character.
     */
    private static String formatCodeSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea7", textType()), null);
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

    /**
     * Cell 21, slot 25: the prefix for the unsupported code type message.
     */
    private static String unsupportedTypeText(int index, long key) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eaa", textType()), null);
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

    /**
     * Cell 22, slot 0: the base permission for direct private messages.
     */
    private static String privateNode(int index, long key) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", textType()), null);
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

    /**
     * Cell 23, slot 1: the base permission for proxied private messages.
     */
    private static String proxyPrivateNode(int index, long key) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", textType()), null);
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

    /**
     * Cell 24, slot 2: the suffix that grants word replacement.
     */
    private static String replacementNodeSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", textType()), null);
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

    /**
     * Cell 25, slot 3: the split pattern for word replacement. filterMessage calls it both before
     * the loop and after each text replacement.
     */
    private static String wordSeparator(int index, long key) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", textType()), null);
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

    /**
     * Cell 26, slot 4: the text that rejoins words after a word-mode replacement.
     */
    private static String wordJoiner(int index, long key) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", textType()), null);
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

    /**
     * Cell 27, slot 5: the suffix that grants automatic grammar.
     */
    private static String grammarNodeSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", textType()), null);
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

    /**
     * Cell 28, slot 6: the split pattern used to find the last word for the exemption check.
     */
    private static String lastWordSeparator(int index, long key) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", textType()), null);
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

    // Lazily linked call sites, one cell per call.
    private static final class Linkage {
        /**
         * There are 29 cells: cell 1 holds the bootstrap handle, and cell 0 and cells 2 through 28
         * belong to the text accessors. A null cell has not been linked yet.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(29);
        /**
         * For a stored Linkage, either value or error is set. get() checks the error first.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first Linkage stored in a cell. A thread that loses the
         * race reads back the winner's entry, so all callers share one call site or one error.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the stored LinkageError on every call, so a failed link stays failed for the
         * life of the class.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The arguments are the lookup, the name and the MethodType, in the order c declares them.
         * arguments[2] is therefore the type the site must have.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // Checks that the bootstrap returned a CallSite whose target type equals the
                // requested type. Either failure reaches the catch below and becomes a
                // BootstrapMethodError.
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
         * Maps a reflective exception to a LinkageError of the same kind. A cause that is already
         * a LinkageError is returned as is. The instanceof checks run in sequence, so the last
         * matching type wins, and unmatched types stay IncompatibleClassChangeError.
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
            // The new error's cause is the original cause when there is one, otherwise the
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The same erased-cast rethrow as sneakyThrow. The accessors use it to pass exceptions
         * from the target through unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
