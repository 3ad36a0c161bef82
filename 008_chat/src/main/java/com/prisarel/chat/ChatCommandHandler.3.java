package com.prisarel.chat;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChatCommandHandler extends ChatCommandBase<nChat> {

    private static int bufferSize;
    private static final List<String> sites;
    private static String[] encodedValues;
    private static int index;
    private static String[] aliases;
    private static int stringSeed = (0 >>> 161 | 0 << ~161 + 1) & ~0;
    private static long key;
    private static int expectedArgCount;
    private static long keySalt;
    private static long keyHigh = Long.reverse(6112459319907100013L);
    private static long keyLow = Long.reverse(-432345564227567616L);
    private static long keyMask;

    // Links a call site to the static method "a" of this class
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // asType adapts the found handle to the call site's type. An incompatible type throws
            // here and is reported through the catch below.
            return new MutableCallSite(lookup.findStatic(ChatCommandHandler.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorText.decode("\u00d1\u00f3\u00f5\u00d5\u00f9\u0118\u0110\u0126\u0112\u00e1\u011f\u0115\u0123\u011d\u00e6\u010b\u012d\u012c\u0124\u012a\u0124\u00f9",
                    (byte) 21, 66), ChatCommandHandler.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            // The failure message includes the requested name and type to identify which call site
            // failed to link.
            throw new RuntimeException(LinkFailureText.decode("\u010c\u0119\u0118\u00db\u011b\u0117\u0112\u011b\u0126\u0115\u00e2\u0117\u011d\u0117\u012b\u00e7\u0454\u045d\u046d\u046e\u0482\u0486\u0453\u047c\u047b\u0465\u0479\u0467\u048c\u046c\u048b\u0102",
                    (byte) 21, 65) + name + JoinText.decode("\u042e", (byte) 21, 67)
                    + type.toString(), e);
        }
    }

    @Override
    protected List<String> onTabComplete(ChatRecipient sender, String label, String[] args) {
        // Suggestions are offered only when there are no arguments or exactly expectedArgCount
        // arguments. Any other count returns null.
        return args.length == 0 || args.length == expectedArgCount ? SuggestionFilter.filterByPrefix(sites, args) : null;
    }

    public ChatCommandHandler() {
        // super runs before setup, so the name is derived only from static fields.
        super(resolveName(stringSeed, keyHigh ^ keyLow));
        setup();
        setDetail(resolveDetail(index, keyMask ^ keySalt));
    }

    // Decrypts the encoded value at the given slot once and caches it
    private static String a(int slot, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's seed is XORed with two fixed constants to form the key material. A
        // different seed yields a different key and a different plaintext.
        long keyMaterial = seed ^ 0x5fL ^ 0x45447d53d61ac34aL;
        // A null slot means the value has not been decrypted yet. After the first call, the cached
        // string is returned and the seed is ignored, so callers must always pass the same seed
        // for a given slot.
        if (aliases[slot] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (3 + 65), (byte) (58 + 11), (byte) (30 + 53),
                        (byte) (5 + 42), 67, (byte) (13 + 53), (byte) (36 + 31), (byte) (2 + 45), (byte) (15 + 65),
                        (byte) (28 + 47), (byte) (13 + 54), (byte) (60 + 23), (byte) (49 + 4), (byte) (41 + 39),
                        (byte) (42 + 55), (byte) (2 + 98), (byte) (45 + 55), 105, (byte) (103 + 7), (byte) (16 + 87)},
                        StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (60 + 8), (byte) (37 + 32), 83},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(CipherFailureText.decode("\u017a\u0187\u0186\u0149\u0189\u0185\u0180\u0189\u0194\u0183\u0150\u0185\u018b\u0185\u0199\u0155\u04c2\u04cb\u04db\u04dc\u04f0\u04f4\u04c1\u04ea\u04e9\u04d3\u04e7\u04d5\u04fa\u04da\u04f9",
                        (byte) 76, 65));
            }

            // The 64-bit key material is split into 8 bytes, most significant first. For example,
            // 0x0102030405060708 gives bytes 01 02 03 04 05 06 07 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (keyMaterial >>> 56);
            for (int i = 1; i < 8; i++) {
                // Shifting left by i*8 and then right by 56 isolates byte i. The unsigned shift
                // keeps the sign bit from spreading into the byte.
                keyBytes[i] = (byte) (keyMaterial << i * 8 >>> 56);
            }

            // The IV is always eight zero bytes, so a given key and ciphertext always decrypt to
            // the same text.
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            aliases[slot] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedValues[slot])), StandardCharsets.UTF_8);
        }
        return aliases[slot];
    }

}
