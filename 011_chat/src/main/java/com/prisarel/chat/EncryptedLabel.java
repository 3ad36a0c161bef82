/*
 * Holds a prefix and a suffix and renders them between three fixed strings that are stored
 * encrypted and decrypted on first use. The static initializer runs initEncoded once to fill the
 * encoded table with Base64 text. a(int, long) derives an eight-byte DES key from its long
 * argument, decrypts the table entry at the given index and keeps the plain text in cache, so each
 * entry is decrypted once and then read back. of builds a label after a text replacement whose
 * search and replacement strings also come from a, and c is a bootstrap that links a call site to
 * a lookup result.
 */
package com.prisarel.chat;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

@RequiredArgsConstructor
public class EncryptedLabel {

    @Getter
    private final String prefix;
    @Getter
    private final String suffix;

    /**
     * Index and key arguments that toString passes to a. Each key is XORed again inside a, so
     * these values are not the DES key bytes themselves.
     */
    private static int headIndex = Integer.reverse(1073741824);
    private static long headKey = Long.reverse(6251663850499271153L);
    private static long headKeyMask = Long.reverse(-3170534137668829184L);
    private static int middleIndex = 12582912 >>> 118 | 12582912 << -118;
    private static int middleIndexMask = Integer.reverse(-1);
    private static long middleKey = Long.reverse(-9024546085541451279L);
    private static int tailIndex = 1048576 >>> 114 | 1048576 << -114;
    private static long tailKey = Long.reverse(-9024546085541451279L);

    /**
     * Index and key arguments that of uses to get its search and replacement strings from a.
     */
    private static int maskA = Integer.reverse(0);
    private static int maskB = Integer.reverse(0xFFFFFFFF);
    private static long keyD = Long.reverse(-9024546085541451279L);
    private static int offsetE = (16777216 >>> 152 | 16777216 << ~152 + 1) & ~0;
    private static long keyF = Long.reverse(-9024546085541451279L);

    // Decrypted strings, filled lazily by a(int, long)
    private static int cacheSize = (0x1400 >>> 42 | 0x1400 << ~42 + 1) & ~0;
    /**
     * Both cache and encoded are indexed by the index argument of a, so they must have a slot for
     * every index passed in or a throws ArrayIndexOutOfBoundsException.
     */
    private static String[] cache = new String[cacheSize];

    // Encrypted strings, filled once by initEncoded()
    private static int tableSize = Integer.reverse(-1610612736);
    private static String[] encoded = new String[tableSize];

    /**
     * Assigned in initEncoded and XORed with a fixed constant there to form that method's key.
     */
    private static long seed;

    static {
        // Runs at class initialization, so encoded is filled before any call to a; otherwise a
        // would try to Base64-decode a null entry and fail.
        initEncoded();
    }

    @Override
    public String toString() {
        // Concatenation runs left to right, so the first call decrypts and caches the three
        // entries in order; later calls only read cache.
        return a(headIndex, headKey ^ headKeyMask) + getPrefix() + a(middleIndex & middleIndexMask, middleKey) + getSuffix() + a(tailIndex, tailKey);
    }

    public static EncryptedLabel of(String suffix, String text) {
        // The constructor takes prefix then suffix, so the replaced text becomes the label's
        // prefix and the argument named suffix becomes its suffix.
        return new EncryptedLabel(text.replace(a(maskA & maskB, keyD), a(offsetE, keyF)), suffix);
    }

    @SneakyThrows
    private static void initEncoded() {
        seed = -8099983292616785046L;
        long key = seed ^ 0xba8bb43927a5d2cdL;
        Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (54 + 14), (byte) (22 + 47), (byte) (19 + 64), (byte) (35 + 12), (byte) (38 + 29), (byte) (6 + 60), (byte) (47 + 20), (byte) (34 + 13), (byte) (4 + 76), (byte) (35 + 40), (byte) (51 + 16), (byte) (39 + 44), (byte) (35 + 18), (byte) (43 + 37), 97, (byte) (54 + 46), (byte) (69 + 31), (byte) (10 + 95), (byte) (73 + 37), (byte) (19 + 84)}, StandardCharsets.UTF_8));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (28 + 41), 83}, StandardCharsets.UTF_8));
        // Packs the 64-bit key into bytes in big-endian order. Byte 0 is the top eight bits; for
        // each later i, the left shift by i*8 moves byte i to the top and the unsigned shift by 56
        // isolates it. For example, 0x0102030405060708 gives bytes 01 through 08.
        byte[] keyBytes = new byte[8];
        keyBytes[0] = (byte) (key >>> 56);
        for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (key << i * 8 >>> 56);
        }
        cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

        // Only the first table variant is loaded
        int variants = 1;
        for (int variant = 0; variant < variants; variant++) {
            switch (variant) {
                case 0:
                    // Each helper turns a literal, a byte and an int into the Base64 text that a
                    // later decrypts for the same index.
                    encoded[0] = ActionStrings.unmask("\u0548\u0556\u0566\u0589\u055e\u058e\u0561\u0588\u056a\u056c\u0565\u055a", (byte) 86, 69);
                    encoded[1] = StringDecoderM.decrypt("\u0181\u01a4\u0160\u0181\u01a0\u0183\u019e\u019c\u017f\u018b\u01ac\u0173", (byte) 86, 65);
                    encoded[2] = ExceptionMessages.decipher("\u0181\u0199\u0195\u0193\u01a6\u0164\u01aa\u0193\u019a\u0169\u019c\u0177\u0185\u01a8\u0171\u017d\u0170\u01a8\u01a4\u01b8\u0176\u018b\u01a9\u0176\u017a\u01af\u01ad\u0175\u019f\u0190\u0196\u01bf", (byte) 86, 66);
                    encoded[3] = ErrorStrings.decrypt("\u015c\u01a2\u0172\u0172\u0193\u0185\u0183\u017c\u0186\u01a9\u01a1\u0169\u018b\u0199\u0172\u0190\u01a7\u018b\u016c\u0190\u01b6\u01b9\u01bb\u0173\u0195\u01b8\u0186\u019b\u0191\u0173\u01b3\u01ad", (byte) 86, 65);
                    encoded[4] = DescriptorDecoder.unmask("\u055a\u054c\u058d\u0569\u056f\u057c\u057a\u0585\u056e\u0568\u0583\u055a", (byte) 86, 69);
                    break;
                case 1:
                    encoded[0] = DescriptorDecoder2.reveal("\u0548\u0547\u0556\u0585\u0558\u0568\u058c\u0567\u058e\u054c\u0587\u055a", (byte) 86, 70);
                    encoded[1] = ErrorMessageDecoder.unscramble("\u0506\u0521\u0510\u04fe\u051c\u0513\u04f5\u052c\u0533\u04f1\u051a\u04ff", (byte) 86, 67);
                    encoded[2] = MessageStrings.decode("\u050d\u0525\u0521\u051f\u0532\u04f0\u0536\u051f\u0526\u04f5\u0528\u0503\u0511\u0534\u04fd\u0509\u04fc\u0534\u0530\u0544\u0502\u0516\u0511\u0503\u051a\u0528\u051b\u052a\u052b\u052d\u0524\u0526", (byte) 86, 68);
                    encoded[3] = ChannelStrings.decrypt("\u015c\u01a2\u0172\u0172\u0193\u0185\u0183\u017c\u0186\u01a9\u01a1\u0169\u018b\u0199\u0172\u0190\u01a7\u018b\u016c\u0190\u01b6\u0173\u0191\u01a8\u01ac\u01b2\u0197\u01b6\u0176\u01be\u019b\u0181", (byte) 86, 65);
                    encoded[4] = FriendStrings.unscramble("\u051f\u0527\u051d\u04ef\u04f4\u050f\u0514\u04ee\u0509\u0501\u0506\u04ff", (byte) 86, 67);
                    break;
                case 2:
                    encoded[0] = StringTable15.unmask("\u0558\u0580\u054d\u0580\u0583\u054f\u0583\u058f\u057b\u0590\u0547\u0590\u0557\u0566\u0557\u058f\u0586\u0592\u057c\u056d\u0573\u0591\u0570\u057a\u057d\u0556\u0575\u05a6\u056f\u0571\u0578\u057d", (byte) 86, 69);
                    break;
                case 4:
                    encoded[0] = ChatStringsHelper.decipher("\u019d\u01a6\u017d\u015e\u0192\u0183\u0193\u019a\u01ab\u017e\u01a0\u0173", (byte) 86, 66);
                    break;
                default:
                    break;
            }
        }
    }

    // Bootstrap method: links a call site to a(int, long), adapted to the requested type
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Finds a static method on this class by name and runtime-decoded descriptor, then
            // asType adapts it to the type the call site asks for. A MutableCallSite lets the
            // target be swapped after linking.
            return new MutableCallSite(lookup.findStatic(EncryptedLabel.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(ErrorStrings.decode("\u0428\u044a\u044c\u042c\u0450\u046f\u0467\u047d\u0469\u0438\u0476\u046c\u047a\u0474\u043d\u0462\u0484\u0483\u047b\u0481\u047b\u0450",
                            (byte) 25, 68), EncryptedLabel.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup or adaptation failure is rethrown unchecked, with the requested name and
            // type in the message and the original exception as its cause.
            throw new RuntimeException(LinkageStrings.unscramble("\u0463\u0470\u046f\u0432\u0472\u046e\u0469\u0472\u047d\u046c\u0439\u046e\u0474\u046e\u0482\u043e\u07d8\u07cc\u07a6\u07cb\u07a8\u07dd\u07cd\u07e0\u07dc\u07db\u0454",
                    (byte) 25, 67) + name + ErrorMessageDecoder.reveal("\u050f", (byte) 25, 70)
                    + type.toString(), e);
        }
    }

    // Decrypts the entry at index with a DES key derived from keyE and caches the result
    @SneakyThrows
    private static String a(int index, long keyE) {
        // The argument is XORed with two fixed constants before use, so callers pass a premixed
        // value rather than the key itself.
        keyE = keyE ^ 43 ^ 0xba8bb43927a5d2cdL;
        // The null check is not synchronized, so concurrent first calls may each decrypt the same
        // entry and store equal strings.
        if (cache[index] == null) {
            Cipher cipherLocal;
            SecretKeyFactory keyFactoryLocal;
            try {
                // A fresh Cipher and key factory are created for each uncached entry; if either
                // lookup fails, the error is wrapped in a RuntimeException.
                cipherLocal = Cipher.getInstance(new String(new byte[]{(byte) (16 + 52), (byte) (68 + 1), (byte) (38 + 45), (byte) (6 + 41), (byte) (6 + 61), (byte) (29 + 37), (byte) (2 + 65), (byte) (35 + 12), (byte) (56 + 24), (byte) (65 + 10), (byte) (26 + 41), (byte) (65 + 18), (byte) (45 + 8), (byte) (36 + 44), (byte) (76 + 21), (byte) (4 + 96), (byte) (61 + 39), (byte) (18 + 87), (byte) (8 + 102), (byte) (2 + 101)}, StandardCharsets.UTF_8));
                keyFactoryLocal = SecretKeyFactory.getInstance((new String(new byte[]{(byte) (57 + 11), (byte) (51 + 18), (byte) (32 + 51)}, StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new RuntimeException(StringTable15.decode("\u0481\u048e\u048d\u0450\u0490\u048c\u0487\u0490\u049b\u048a\u0457\u048c\u0492\u048c\u04a0\u045c\u07f6\u07ea\u07c4\u07e9\u07c6\u07fb\u07eb\u07fe\u07fa\u07f9",
                        (byte) 35, 68));
            }
            // Same big-endian byte packing as in initEncoded.
            byte[] keyBytesLocal = new byte[8];
            keyBytesLocal[0] = (byte) (keyE >>> 56);

            for (int i = 1; i < 8; i++) {
                keyBytesLocal[i] = (byte) (keyE << (i * 8) >>> 56);
            }

            // DESKeySpec uses the first eight bytes, and DES treats the low bit of each byte as
            // parity, so keys that differ only in those bits decrypt alike.
            Key keyLocal = keyFactoryLocal.generateSecret(new DESKeySpec(keyBytesLocal));
            cipherLocal.init(Cipher.DECRYPT_MODE, keyLocal, new IvParameterSpec(new byte[8]));
            // The entry is Base64-decoded, decrypted and read as UTF-8. A wrong key or damaged
            // entry makes doFinal throw, and SneakyThrows lets that checked exception propagate
            // without a throws clause.
            cache[index] = new String(cipherLocal.doFinal(Base64.getDecoder().decode(encoded[index])), StandardCharsets.UTF_8);
        }

        return cache[index];
    }

}
