/*
 * Turns name/value pairs into URL-encoded form bytes and gzip-compresses byte arrays for an
 * HttpConnection. Every literal these two methods use (error messages, separators, charset names,
 * a property name and value) is one of ten Base64 cipher texts in createPlain. They are decrypted
 * on demand. The static initializer derives the slot indexes and keys, sizes both tables and fills
 * createPlain through initStrings. Each decodeStringN lazily links a MutableCallSite through the
 * bootstrap c, caching the link or its LinkageError in CallSiteLinkage.cells. It then calls the
 * site's target with a slot index and a key, and a decrypts and caches the plain text in
 * decodedStrings3.
 */
package com.prisarel.chat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PayloadCodec {
    private static int cacheSize;
    private static int maskIntC;
    private static int maskLongA;
    private static long driverMaskHigh;
    private static long headerKeyHigh;
    private static long propIndexD;
    private static int encodedSize;
    private static String[] createPlain;
    private static long dsClassIndex;
    private static int errorKeyLow;
    private static int encodedStrings;
    private static int markerChar;
    private static long replaceFlagD;
    private static long seed;
    private static long driverIndex;
    private static int dbIndex;
    private static long nameKeyLow;
    private static int driverKey;
    private static long baseTime;
    private static long maskIntF;
    private static long maskIntB;
    private static int decryptMask;
    private static long flagIntI;
    private static int maskLongC;
    private static int seedLongP;
    /**
     * 1 >>> 95 shifts by 95 & 31 = 31 and gives 0. 1 << -95 shifts by -95 & 31 = 1 and gives 2,
     * because Java masks int shift counts to five bits. So create0 is 2, the number of array slots
     * one name/value pair takes in formEncode.
     */
    private static int create0 = (1 >>> 95 | 1 << ~95 + 1) & ~0;
    private static long indexStep;
    private static String[] decodedStrings3;
    private static long maskIntD;
    private static long separatorKeyLow;
    private static int keyLongC;
    private static int dbNameKey;
    private static long maxPoolMask;
    private static long reportKeyLow;
    private static int driverKeyLow;

    static {
        // The order matters: the sizes must be set before the arrays are allocated, and the arrays
        // before initStrings writes into createPlain. Both shifts of 0 give 0, and keyLongC is
        // Integer.reverse(-1) = -1, so the slot formEncode passes to decodeString0 is 0 & -1 = 0.
        encodedStrings = 0 >>> 229 | 0 << ~229 + 1;
        keyLongC = Integer.reverse(-1);
        driverIndex = Long.reverse(7742006897763057303L);
        errorKeyLow = Integer.reverse(0);
        // 2^28 >>> (92 & 31 = 28) is 1, and 2^28 << (-92 & 31 = 4) overflows to 0, so driverKey is
        // slot 1.
        driverKey = (268435456 >>> 92 | 268435456 << -92) & ~0;
        baseTime = Long.reverse(-3210747396001988969L);
        driverMaskHigh = Long.reverse(-5188146770730811392L);
        // 2^25 >>> (152 & 31 = 24) is 2 and the left shift by 8 overflows, so seedLongP is slot 2.
        seedLongP = 33554432 >>> 152 | 33554432 << -152;
        indexStep = Long.reverse(7742006897763057303L);
        // Integer.reverse of 0xC0000000 moves the top two bits to the bottom, giving 3. Masked
        // with decryptMask (-1), this is the slot decodeString6 receives.
        markerChar = Integer.reverse(-1073741824);
        decryptMask = Integer.reverse(-1);
        maskIntF = Long.reverse(7742006897763057303L);
        maskIntC = Integer.reverse(536870912);
        maxPoolMask = Long.reverse(7742006897763057303L);
        // 10 >>> 1 is 5 and 10 << 31 keeps only bit 0 of 10, which is 0, so dbNameKey is slot 5.
        dbNameKey = (10 >>> 1 | 10 << ~1 + 1) & ~0;
        maskIntB = Long.reverse(-3210747396001988969L);
        maskIntD = Long.reverse(-5188146770730811392L);
        driverKeyLow = Integer.reverse(1610612736);
        reportKeyLow = Long.reverse(-3210747396001988969L);
        replaceFlagD = Long.reverse(-5188146770730811392L);
        maskLongA = Integer.reverse(-536870912);
        separatorKeyLow = Long.reverse(-3210747396001988969L);
        dsClassIndex = Long.reverse(-5188146770730811392L);
        // 16 >>> 1 is 8 and 16 << 31 is 0, so dbIndex is slot 8.
        dbIndex = (16 >>> 1 | 16 << -1) & ~0;
        flagIntI = Long.reverse(-3210747396001988969L);
        nameKeyLow = Long.reverse(-5188146770730811392L);
        // 4608 is 2^12 + 2^9. Shifting right by 233 & 31 = 9 gives 9, and the left shift by 23
        // overflows, so maskLongC is slot 9.
        maskLongC = 4608 >>> 233 | 4608 << ~233 + 1;
        propIndexD = Long.reverse(-3210747396001988969L);
        headerKeyHigh = Long.reverse(-5188146770730811392L);
        // Reversing 0x50000000 (bits 30 and 28) sets bits 1 and 3, so both tables get 10 slots,
        // one for each of the slots 0 to 9 that the formEncode and gzip paths use.
        cacheSize = Integer.reverse(1342177280);
        encodedSize = Integer.reverse(1342177280);
        decodedStrings3 = new String[cacheSize];
        createPlain = new String[encodedSize];
        initStrings();
    }

    // Decrypts the encoded string at the given index once and caches the result.
    private static String a(int index, long useroffset) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The call-site argument is mixed with two constants to give the 64-bit key. The same slot
        // is always read with the same key, so the cache below holds exactly one plain text per
        // slot.
        long key = useroffset ^ 0x1dL ^ 0x839f217a27666c51L;
        // A slot is decrypted only on its first request. Later calls return the cached String
        // without touching the cipher.
        if (decodedStrings3[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                // The transformation and key-factory names are assembled from byte arithmetic at
                // run time. Any lookup failure becomes an unchecked RuntimeException, while key
                // and padding failures leave as the declared checked exceptions.
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (28 + 40), (byte) (44 + 25),
                        (byte) (25 + 58), (byte) (46 + 1), (byte) (38 + 29), 66, (byte) (24 + 43), (byte) (8 + 39),
                        (byte) (60 + 20), (byte) (10 + 65), (byte) (24 + 43), (byte) (40 + 43), (byte) (24 + 29),
                        (byte) (79 + 1), (byte) (5 + 92), (byte) (28 + 72), 100, (byte) (21 + 84), (byte) (33 + 77),
                        (byte) (68 + 35)}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte) (63 + 20)},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(LiteralDecoder.unmask("\u044b\u0458\u0457\u041a\u045a\u0456\u0451\u045a\u0465\u0454\u0421\u0456\u045c\u0456\u046a\u0426\u07c0\u07b4\u078e\u07b3\u0790\u07c5\u07b5\u07c8\u07c4\u07c3",
                        (byte) 17, 67));
            }
            // The key is split big-endian into the eight DESKeySpec bytes. Since + binds tighter
            // than shifts, key << 32 + 8 >>> 56 is key << 40 >>> 56, the sixth-highest byte. The
            // IV is eight zero bytes.
            cipher.init(
                    Cipher.DECRYPT_MODE,
                    keyFactory.generateSecret(
                            new DESKeySpec(
                                    new byte[] {
                                            (byte) (key >>> 56),
                                            (byte) (key << 8 >>> 56),
                                            (byte) (key << 16 >>> 56),
                                            (byte) (key << 24 >>> 56),
                                            (byte) (key << 32 >>> 56),
                                            (byte) (key << 32 + 8 >>> 56),
                                            (byte) (key << 32 + 16 >>> 56),
                                            (byte) (key << 32 + 24 >>> 56)
                                    })),
                    new IvParameterSpec(
                            new byte[] {0, 0, 0, 0, 0, 0, 0, 0}));
            // The Base64 text in createPlain is decoded, decrypted and read as UTF-8. Storing it
            // here is what makes every later call for this index a plain array read.
            decodedStrings3[index] =
                    new String(
                            cipher.doFinal(Base64.getDecoder().decode(createPlain[index])),
                            StandardCharsets.UTF_8);
        }
        return decodedStrings3[index];
    }

    // Fills the table of encoded strings; only the first case is reached.
    private static void initStrings() {
        try {
            // The same key derivation as in a, with seed in place of the call-site argument.
            seed = -1621766781062050101L;
            long key = seed ^ 0x839f217a27666c51L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{68, (byte) (57 + 12), (byte) (68 + 15),
                    (byte) (6 + 41), (byte) (42 + 25), (byte) (51 + 15), 67, (byte) (27 + 20), (byte) (72 + 8),
                    (byte) (7 + 68), (byte) (16 + 51), (byte) (22 + 61), (byte) (2 + 51), (byte) (62 + 18),
                    (byte) (17 + 80), (byte) (86 + 14), (byte) (48 + 52), (byte) (75 + 30), (byte) (17 + 93),
                    (byte) (12 + 91)}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (62 + 6), 69, 83},
                    StandardCharsets.UTF_8));
            // Byte i is (key << 8i) >>> 56, the same big-endian layout a builds inline. Byte 0 is
            // handled before the loop because its shift is zero.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int index = 0; index < count; index++) {
                switch (index) {
                    case 0:
                        // Case 0 writes slots 0 to 9, exactly the ten slots allocated in the
                        // static initializer. Each value is the Base64 cipher text that a later
                        // decodes.
                        createPlain[0] = LabelDecoder.restore("\u0569\u057d\u055b\u0559\u0584\u055a\u054c\u0567\u055c\u055d\u0555\u0592\u0587\u0554\u0593\u0591\u0553\u0594\u058d\u0590\u058f\u0581\u058e\u056d\u0592\u058e\u058d\u059f\u0583\u0585\u0566\u0598\u0563\u0588\u0564\u05a8\u05a5\u058f\u059e\u05ad\u0589\u057f\u059e\u058a\u0574\u0574\u0576\u059a\u058b\u05b1\u0586\u0574\u05ab\u05be\u0585\u0586",
                                (byte) 86, 70);
                        createPlain[1] = KeyDecoder.restore("\u0588\u057e\u0543\u054e\u056e\u0587\u0583\u0587\u055c\u0563\u058b\u055a",
                                (byte) 86, 70);
                        createPlain[2] = TokenDecoder.unmask("\u0500\u04fd\u0505\u050e\u0513\u04ec\u050b\u0509\u04f4\u0504\u051a\u0517\u050b\u050b\u0530\u053c\u0531\u04f3\u0542\u0518\u04fc\u0522\u0517\u0522\u0511\u051a\u0520\u0508\u051d\u0517\u0523\u052f",
                                (byte) 86, 67);
                        createPlain[3] = KeyDecoder.restore("\u055e\u0587\u0569\u0556\u056e\u0566\u0562\u054e\u0592\u056d\u0554\u055a",
                                (byte) 86, 70);
                        createPlain[4] = FieldDecoder.decrypt("\u01a3\u0179\u0190\u01a7\u019b\u0188\u0175\u016a\u0182\u0179\u0176\u0173",
                                (byte) 86, 66);
                        createPlain[5] = ValueDecoderHelper6.unmask("\u0520\u04fe\u0512\u0527\u0510\u0524\u0525\u0535\u0503\u0527\u0502\u04ff",
                                (byte) 86, 67);
                        createPlain[6] = ValueDecoderHelper6.decrypt("\u0177\u01a0\u0182\u016f\u0187\u017f\u017b\u0167\u01ab\u0186\u016d\u0173",
                                (byte) 86, 66);
                        createPlain[7] = EntryDecoder.unmask("\u052a\u0504\u04e4\u0533\u0528\u052b\u0522\u0522\u0516\u0502\u050a\u0503\u0535\u053a\u053b\u0531\u0537\u052b\u0531\u0524\u0504\u051f\u0522\u0534\u0518\u0547\u053b\u051b\u050a\u0505\u0539\u0539",
                                (byte) 86, 67);
                        createPlain[8] = NameDecoder.unscramble("\u0510\u0500\u04e8\u0509\u04ec\u0524\u0529\u0512\u050b\u04f9\u0530\u04ff",
                                (byte) 86, 68);
                        createPlain[9] = PathDecoder.decrypt("\u019b\u0170\u01a2\u0167\u017b\u0180\u0193\u0174\u017b\u01a4\u0164\u018a\u01a7\u018b\u018f\u01a0\u019c\u0183\u0181\u0185\u0190\u0174\u01b8\u01a5\u01ab\u0185\u017a\u01b1\u018a\u01b0\u01b5\u017a\u01ae\u01a6\u01b4\u01c7\u01b6\u01a8\u01cb\u01a0\u01c1\u01ba\u0189\u0193",
                                (byte) 86, 66);
                        break;
                    case 1:
                        createPlain[0] = QueryDecoder.decode("\u0182\u0196\u0174\u0172\u019d\u0173\u0165\u0180\u0175\u0176\u016e\u01ab\u01a0\u016d\u01ac\u01aa\u016c\u01ad\u01a6\u01a9\u01a8\u019a\u01a7\u0186\u01ab\u01a7\u01a6\u01b8\u019c\u019e\u017f\u01b1\u017c\u01a1\u017d\u01c1\u01be\u01a8\u01b7\u01c6\u01a2\u0198\u01af\u01ab\u01aa\u018a\u01aa\u01c1\u01d4\u01ae\u01a3\u01d1\u01a5\u01c7\u01db\u01ba\u01b3\u01b5\u01bb\u01dd\u0197\u01ae\u01e3\u019c",
                                (byte) 86, 65);
                        createPlain[1] = PathDecoder.unscramble("\u052d\u052a\u0531\u052c\u0505\u0527\u052a\u0504\u050c\u0509\u0502\u04ff",
                                (byte) 86, 68);
                        createPlain[2] = ValueDecoderHelper6.decode("\u0174\u0171\u0179\u0182\u0187\u0160\u017f\u017d\u0168\u0178\u018e\u018b\u017f\u017f\u01a4\u01b0\u01a5\u0167\u01b6\u018c\u0170\u0195\u01a2\u01b8\u0190\u0178\u01be\u01ba\u01b2\u019b\u01be\u017b",
                                (byte) 86, 65);
                        createPlain[3] = HeaderDecoder.unmask("\u052c\u0520\u050b\u0531\u0534\u04e7\u0535\u0508\u0537\u051a\u0538\u04ff",
                                (byte) 86, 67);
                        createPlain[4] = ParamDecoder.reveal("\u0580\u056c\u0586\u0547\u0567\u058c\u0585\u057e\u057c\u0586\u0571\u055a",
                                (byte) 86, 69);
                        createPlain[5] = MessageDecoderHelper6.decrypt("\u0180\u018f\u0158\u0184\u0174\u0167\u018a\u0165\u0180\u01a3\u018b\u01a7\u01a3\u0181\u018d\u01ab\u01ae\u016d\u0189\u018c\u01b4\u0181\u017e\u017f",
                                (byte) 86, 66);
                        createPlain[6] = SymbolDecoder.decode("\u0178\u0160\u01a0\u015f\u0199\u01a0\u0167\u017e\u01a5\u018d\u01a0\u0173",
                                (byte) 86, 65);
                        createPlain[7] = MessageDecoderHelper6.decrypt("\u019e\u0178\u0158\u01a7\u019c\u019f\u0196\u0196\u018a\u0176\u017e\u0177\u01a9\u01ae\u01af\u01a5\u01ab\u019f\u01a5\u0198\u0178\u0194\u017a\u017a\u01bd\u01b3\u0194\u0196\u0188\u017e\u01ba\u017a",
                                (byte) 86, 66);
                        createPlain[8] = LiteralDecoder.reveal("\u0583\u0569\u058c\u055b\u057e\u0581\u0584\u056d\u0560\u0572\u055d\u055a",
                                (byte) 86, 69);
                        createPlain[9] = EntryDecoder.decode("\u019b\u0170\u01a2\u0167\u017b\u0180\u0193\u0174\u017b\u01a4\u0164\u018a\u01a7\u018b\u018f\u01a0\u019c\u0183\u0181\u0185\u0190\u0174\u01b8\u01a5\u01ab\u0185\u017a\u01b1\u018a\u01b0\u01b5\u017a\u01c0\u01b1\u018f\u01a5\u01a5\u0192\u0183\u01a3\u01a2\u01b5\u018d\u01c0\u01af\u01c7\u01ae\u01d1\u01d2\u01d3\u01b5\u01ad\u01d6\u01a1\u019e\u019f",
                                (byte) 86, 65);
                        break;
                    case 2:
                        createPlain[0] = LabelDecoder.decode("\u019e\u0194\u0179\u0197\u01a8\u0173\u01a7\u0185\u0167\u01a5\u019e\u018d\u01a7\u01ac\u018f\u016b\u01aa\u019d\u018a\u01ae\u0182\u0191\u017e\u017f",
                                (byte) 86, 65);
                        break;
                    case 4:
                        createPlain[0] = WordDecoder.unscramble("\u051d\u04ef\u04e4\u04fd\u04e6\u0528\u0511\u04f4\u0509\u0515\u0528\u04ff",
                                (byte) 86, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // swapall rethrows the original Throwable unchecked. Because this runs during static
            // initialization, a non-Error failure surfaces as ExceptionInInitializerError and the
            // class becomes unusable.
            throw swapall(thrown);
        }
    }

    // Bootstrap for the string call sites: links each one to a(int, long).
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // findStatic needs the exact declared type from the descriptor. asType then adapts the
            // handle to the type the call site asked for, which CallSiteLinkage.site later checks
            // against siteType().
            return new MutableCallSite(lookup.findStatic(PayloadCodec.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(KeyDecoder.unscramble("\u0449\u046b\u046d\u044d\u0471\u0490\u0488\u049e\u048a\u0459\u0497\u048d\u049b\u0495\u045e\u0483\u04a5\u04a4\u049c\u04a2\u049c\u0471",
                    (byte) 36, 68), PayloadCodec.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // The requested name and type appear only in this message; they do not affect which
            // method is linked.
            throw new RuntimeException(TermDecoder.unmask("\u0484\u0491\u0490\u0453\u0493\u048f\u048a\u0493\u049e\u048d\u045a\u048f\u0495\u048f\u04a3\u045f\u07f9\u07ed\u07c7\u07ec\u07c9\u07fe\u07ee\u0801\u07fd\u07fc\u0475",
                    (byte) 36, 67) + name + CharDecoder.unscramble("\u045b", (byte) 36, 68) + type.toString(),
                    e);
        }
    }

    public static byte[] formEncode(Object... parameters) {
        // An odd count means a name without a value, and it is rejected with the slot-0 text. An
        // empty array passes this check, skips the loop and yields an empty byte array.
        if (parameters.length % create0 != 0) {
            throw new IllegalArgumentException(decodeString0(encodedStrings & keyLongC, driverIndex));
        }
        StringBuilder form = new StringBuilder();
        // errorKeyLow is Integer.reverse(0) = 0, so the walk starts at the first argument. i is
        // advanced inside the body, twice per pair.
        for (int i = errorKeyLow; i < parameters.length; ) {
            // The slot-1 separator goes before every pair except the first, so pairs are joined
            // without a leading or trailing separator.
            if (!(form.length() <= 0)) {
                form.append(decodeString1(driverKey, baseTime ^ driverMaskHigh));
            }
            // The even-length check guarantees that the second read below, parameters[i++], stays
            // in range.
            Object name = parameters[i++];
            if (name == null) {
                // A null name is rejected, but a null value is allowed and replaced by the slot-5
                // text below.
                throw new IllegalArgumentException(decodeString2(seedLongP, indexStep));
            }
            Object val = parameters[i++];
            try {
                // The name is encoded with the charset named by slot 3, followed by the slot-4
                // text, then the value encoded with the charset named by slot 6. For example, a
                // pair like ("q", "a b") becomes the encoded name, the slot-4 text, and the
                // encoded value.
                form.append(URLEncoder.encode(name.toString(),
                        decodeString6(markerChar & decryptMask, maskIntF)))
                    .append(decodeString5(maskIntC, maxPoolMask))
                    .append(URLEncoder.encode(val == null ? decodeString3(dbNameKey, maskIntB ^ maskIntD) :
                        val.toString(), decodeString4(driverKeyLow, reportKeyLow ^ replaceFlagD)));
            } catch (UnsupportedEncodingException ex) {
                // URLEncoder.encode(String, String) declares this checked exception for an unknown
                // charset name; it is rethrown unchecked.
                throw new RuntimeException(ex);
            }
        }
        // URLEncoder output is ASCII, so UTF-8 only changes the String into bytes one to one.
        return form.toString().getBytes(StandardCharsets.UTF_8);
    }

  public static byte[] gzip(HttpConnection connection, byte[] data) {
    // The connection property (name from slot 7, value from slot 8) is set before compressing, so
    // it is applied even if compression then fails.
    connection.setProperty(
            decodeString7(maskLongA, separatorKeyLow ^ dsClassIndex),
            decodeString8(dbIndex, flagIntI ^ nameKeyLow));
    try {
      ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
      // Closing the GZIPOutputStream finishes the deflate stream and writes the gzip trailer. The
      // buffer is therefore read only after the try-with-resources block ends, because reading it
      // earlier would return truncated data.
      try (GZIPOutputStream out = new GZIPOutputStream(byteArray)) {
        out.write(data);
      }
      return byteArray.toByteArray();
    } catch (IOException e) {
      // The IOException is wrapped with the slot-9 text as its message.
      throw new RuntimeException(
          decodeString9(maskLongC, propIndexD ^ headerKeyHigh), e);
    }
  }

    /**
     * The unchecked cast lets any Throwable, checked or not, leave without wrapping, since T is
     * inferred as RuntimeException at the call site. The return type lets callers write throw
     * swapall(...) so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException swapall(Throwable a) throws T {
        throw (T) a;
    }

    private static String decodeString0(int p0, long p1) {
        // Cell 0 caches this method's call site, or the LinkageError from linking it, so linking
        // runs at most once per successful store.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // The name string is passed through to c, which uses it only in its failure
                // message.
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                // The error is cached, so every later call rethrows the same LinkageError instead
                // of retrying the link.
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the symbolic type (int,long)String. The String cast and the int
            // and long arguments produce exactly that, and site() has already checked the target
            // type against siteType().
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrap() {
        // Cell 1 caches the handle to c, which every decodeStringN uses as its bootstrap.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(PayloadCodec.class, "c", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are turned into the matching LinkageError by failure(), so
                // they can be cached and rethrown like any other linkage error.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // The Lookup, String, MethodType parameters and Object result mirror c's signature and the
        // argument order that site() uses.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType siteType() {
        // The type each decodeStringN site is linked and invoked with: an int slot index and a
        // long key, returning the String.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Uses cell 2, because cell 1 holds the bootstrap handle. Otherwise it links and invokes
     * exactly like decodeString0.
     */
    private static String decodeString1(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "\u3e83", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 3. formEncode calls this with slot 2 for its null-name message.
     */
    private static String decodeString2(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "\u3e86", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 4. It supplies the text used in place of a null value, read from slot 5.
     */
    private static String decodeString3(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "\u3e8f", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 5. Its result, from slot 6, is the charset name used to encode values.
     */
    private static String decodeString4(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "\u3e92", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 6. Its result, from slot 4, goes between each encoded name and its value.
     */
    private static String decodeString5(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "\u3e8c", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 7. Its result, from slot 3, is the charset name used to encode names.
     */
    private static String decodeString6(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "\u3e89", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 8. It supplies the property name gzip sets, from slot 7.
     */
    private static String decodeString7(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 9. It supplies the property value gzip sets, from slot 8.
     */
    private static String decodeString8(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "\u3e83", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 10, the last of the 11 cells. It supplies gzip's failure message from slot 9.
     */
    private static String decodeString9(int p0, long p1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrap(), MethodHandles.lookup(), "\u3e86", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * One immutable result per cell: callers store either the linked value with a null error, or a
     * null value with the error.
     */
    private static final class CallSiteLinkage {
        /**
         * Cell 0 and cells 2 to 10 belong to decodeString0 to decodeString9, and cell 1 belongs to
         * the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(11);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet from null means the first thread to store wins. Re-reading the cell
            // returns that winner, so racing callers all use the same call site or the same error.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached failure is rethrown on every access instead of returning null.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... pieces) {
            try {
                // pieces are (lookup, name, type) in that order, so pieces[2] is the requested
                // MethodType.
                Object value = bootstrap.invokeWithArguments(pieces);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The check ensures the later invokeExact cannot fail with a type mismatch.
                if (!((CallSite) value).getTarget().type().equals(pieces[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error error) {
                throw error;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... pieces) {
            try {
                // The bootstrap must take at least a Lookup first and one more argument.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Here pieces[2] is a Class. Passing the bootstrap result through
                // identity(...).invoke casts or converts it to that class, so a wrong result type
                // fails here.
                return MethodHandles.identity((Class<?>) pieces[2])
                        .invoke(bootstrap.invokeWithArguments(pieces));
            } catch (Error error) {
                throw error;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        static LinkageError failure(ReflectiveOperationException cause) {
            // If the reflective exception already wraps a LinkageError, that error is returned as
            // is.
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            // IncompatibleClassChangeError is the fallback. The checks below replace it with the
            // error that matches the exception kind, and each check covers a different exception
            // class, so at most one applies.
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                error = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cause.getMessage());
            }
            // The new error's cause is the inner cause if there is one, otherwise the reflective
            // exception itself, so the original stack trace is kept.
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as swapall: throwables from a call-site target leave
         * decodeStringN unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable cause) throws T {
            throw (T) cause;
        }
    }


}
