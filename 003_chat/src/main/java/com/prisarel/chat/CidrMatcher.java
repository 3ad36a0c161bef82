/*
 * Tests whether an InetAddress lies inside a network written either as "address" plus a delimiter
 * plus a prefix length, or as a lone address, and builds three shared matchers when the class
 * loads. The delimiter, an error prefix and the three range texts are not literals: the static
 * initializer fills a table of Base64 ciphertexts, and method a decrypts one entry with a DES key
 * derived from a seed and caches the result by index. The decode helpers reach their target
 * through MutableCallSites made by bootstrap c, linked once per call site and held in the Linkage
 * cell array. Because the constructors need the delimiter, the ciphertext table must be filled
 * before any matcher is built.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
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

public class CidrMatcher {

    /**
     * Built from table entries 2, 3 and 4 during class initialization; an UnknownHostException
     * there is wrapped in a RuntimeException, so class initialization fails.
     */
    public static final CidrMatcher firstRange;
    public static final CidrMatcher secondRange;
    public static final CidrMatcher thirdRange;

    /**
     * The address from the text before the delimiter; matches compares its runtime class with the
     * tested address's class before any byte is read.
     */
    private final InetAddress network;
    /**
     * True when the text had no two-part split or the prefix equals the family's full width (32 or
     * 128); matches then uses InetAddress.equals.
     */
    private final boolean exactMatch;
    /**
     * Prefix bits parsed from the text, or -1 when no prefix was given.
     */
    private final int prefixLength;
    private final int fullByteCount; // number of leading bytes compared whole; -1 for an exact match

    /**
     * Ciphertexts filled by assembleStrings; decodedStrings holds the plaintext for the same index
     * once a has decrypted it.
     */
    private static String[] encodedStrings;
    private static String[] decodedStrings;
    /**
     * XORed with a fixed constant in assembleStrings to give that method's key.
     */
    private static long desKeySeed = 2788985444690110315L;

    /**
     * Each pair of seed fields is XORed before use; every pair here reverses the same two
     * constants, so all six decode calls receive the same seed value.
     */
    private static final long errorSeed = Long.reverse(-5908722711110090752L);
    private static final long errorKey = Long.reverse(-2962033351500878492L);
    private static final int errorIndex = 1;
    private static final int startIndex = 0;
    private static final int prefixSplitLength = 2;
    private static final int addressIndex = 0;
    private static final int prefixIndex = 1;
    private static final long delimiterKeyA = Long.reverse(-2962033351500878492L);
    private static final long delimiterKeyB = Long.reverse(-5908722711110090752L);
    private static final int delimiterId = 0;
    private static final int defaultPrefixLength = -1;
    private static final int splitLength = 2;
    private static final int ipv4MaxPrefix = 32;
    private static final int ipv6SplitLength = 2;
    private static final int ipv6MaxPrefix = 128;
    private static final int wildcardByteCount = -1;
    private static final int bitsPerByte = 8;
    private static final boolean classMismatchResult = false;
    /**
     * Shifted right by prefixLength & 7 and cut to a byte, this gives the mask for the partly
     * covered byte: prefix 20 gives 20 & 7 = 4, 0xFF00 >> 4 = 0x0FF0, byte 0xF0; prefix 24 gives
     * 0xFF00, byte 0x00, so no partial byte is tested.
     */
    private static final int maskBase = 0xFF00;
    private static final int shiftMask = 7;
    private static final boolean byteMismatchResult = false;
    private static final boolean maskMatchResult = true;
    private static final boolean maskMismatchResult = false;
    /**
     * Compared with 1 at the end of matches, so a prefix of whole bytes whose bytes all matched
     * yields true.
     */
    private static final int noMaskResult = 1;
    private static final long linkSeed0A = Long.reverse(-2962033351500878492L);
    private static final long linkSeed0B = Long.reverse(-5908722711110090752L);
    private static final int linkIndex0 = 2;
    private static final long linkSeed1A = Long.reverse(-2962033351500878492L);
    private static final long linkSeed1B = Long.reverse(-5908722711110090752L);
    private static final int linkIndex1 = 3;
    private static final long linkSeed2A = Long.reverse(-2962033351500878492L);
    private static final long linkSeed2B = Long.reverse(-5908722711110090752L);
    private static final int linkIndex2 = 4;
    private static final int decodedCount = 5;
    private static final int encodedCount = 5;

    static {
        // Both arrays must exist before assembleStrings writes entries and before a reads or
        // caches them.
        decodedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        // Must run before the matchers below, since their constructors call decodeDelimiter, which
        // reads encodedStrings.
        assembleStrings();
        try {
            // Entries 2, 3 and 4 supply the three range texts, each passed through its own decode
            // helper and call-site cell.
            firstRange = new CidrMatcher(decodeFirstRange(linkIndex0, linkSeed0A ^ linkSeed0B));
            secondRange = new CidrMatcher(decodeSecondRange(linkIndex1, linkSeed1A ^ linkSeed1B));
            thirdRange = new CidrMatcher(decodeThirdRange(linkIndex2, linkSeed2A ^ linkSeed2B));
        } catch (UnknownHostException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the plaintext for table entry index, decrypting it on first request and caching it
     * in decodedStrings so later calls skip the cipher. The key is seed XOR 0x75 XOR a fixed
     * constant, split into eight big-endian bytes for a DESKeySpec, with an all-zero IV; the
     * ciphertext is Base64-decoded first and the plaintext read as UTF-8.
     */
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long key = seed ^ 0x75L ^ 0xda4919ca5ded0c3L;
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (40 + 28), (byte) (48 + 21),
                        (byte) (62 + 21), (byte) (25 + 22), (byte) (22 + 45), (byte) (50 + 16), (byte) (45 + 22),
                        (byte) (36 + 11), (byte) (78 + 2), (byte) (17 + 58), (byte) (28 + 39), 83, (byte) (13 + 40),
                        (byte) (66 + 14), (byte) (31 + 66), (byte) (32 + 68), (byte) (22 + 78), 105, (byte) (20 + 90),
                        (byte) (38 + 65)}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (43 + 25), 69, (byte) (63 + 20)}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                // A failure to obtain the cipher or key factory is rethrown unchecked, so callers
                // see no checked exception from that step.
                throw new RuntimeException(ConfigStringDecoder.decode("\u04f9\u0506\u0505\u04c8\u0508\u0504\u04ff\u0508\u0513\u0502\u04cf\u0504\u050a\u0504\u0518\u04d4\u0869\u0863\u086c\u085d\u085f\u0864\u0840\u0872\u085f\u0866", (byte) 75, 67));
            }
            byte[] keyBytes = new byte[8];
            // Byte 0 is the top eight bits of the key; each later byte is taken by shifting it to
            // the top and then down by 56.
            keyBytes[0] = (byte) (key >>> 56);
            for (int pos = 1; pos < 8; pos++) {
                // For pos = 3 the shift left by 24 moves bits 39..32 to the top, and >>> 56 leaves
                // them as the fourth key byte.
                keyBytes[pos] = (byte) ((key << (pos * 8)) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    public boolean matches(InetAddress address) {
        // An IPv4 address never matches an IPv6 network or the reverse, because the two address
        // classes differ.
        if (!network.getClass().equals(address.getClass())) {
            return classMismatchResult;
        }
        if (exactMatch) {
            return address.equals(network);
        }
        // getAddress gives 4 bytes for IPv4 and 16 for IPv6; both arrays are read by index below.
        byte[] addrBytes = address.getAddress();
        byte[] networkBytes = network.getAddress();
        byte mask = (byte) (maskBase >> (prefixLength & shiftMask));
        // Compares the fullByteCount leading bytes whole; the length checks make a prefix wider
        // than the address, such as 40 on IPv4, return false instead of overrunning.
        for (int i = startIndex; i < fullByteCount; i++) {
            if (addrBytes.length <= i || networkBytes.length <= i || addrBytes[i] != networkBytes[i]) {
                return byteMismatchResult;
            }
        }

        if (mask != 0) {
            return addrBytes.length > fullByteCount && networkBytes.length > fullByteCount && (addrBytes[fullByteCount] & mask) == (networkBytes[fullByteCount] & mask) ? maskMatchResult : maskMismatchResult;
        }
        // Reached when the prefix is a multiple of 8 and all whole bytes matched; with prefix 0 no
        // byte is compared, so every address of the same family matches.
        return noMaskResult == 1;
    }

    private static void assembleStrings() {
        try {
            long key = desKeySeed ^ 0xda4919ca5ded0c3L;
            // Builds the same kind of cipher and key as a, but from desKeySeed rather than a
            // caller's seed.
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (43 + 25), (byte) (10 + 59),
                    (byte) (21 + 62), (byte) (15 + 32), (byte) (23 + 44), 66, (byte) (51 + 16), (byte) (10 + 37),
                    (byte) (32 + 48), (byte) (17 + 58), (byte) (40 + 27), (byte) (19 + 64), (byte) (24 + 29),
                    (byte) (42 + 38), (byte) (23 + 74), (byte) (24 + 76), (byte) (54 + 46), 105, (byte) (34 + 76),
                    (byte) (97 + 6)}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (3 + 65), 69, 83}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int pos = 1; pos < 8; pos++) {
                keyBytes[pos] = (byte) (key << (pos * 8) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int setCount = 1;
            for (int set = 0; set < setCount; set++) {
                switch (set) {
                    case 0:
                        // Index order matters: entry 0 is the delimiter, 1 the error prefix and 2
                        // to 4 the three range texts, matching the index constants used elsewhere.
                        encodedStrings[0] = AliasStringDecoder.decode("\u0407\u0404\u03f5\u0412\u043c\u0430\u0419\u0430\u042c\u03fa\u042e\u0409", (byte) 4, 67);
                        encodedStrings[1] = ShiftStringDecoder.unscramble("\u00cf\u00be\u00bf\u00e1\u00ff\u00d3\u0101\u00b9\u00d5\u00c8\u00c0\u00ca\u00fb\u0100\u00c7\u00ca\u00e6\u0108\u00cb\u00d0\u00de\u0110\u00ef\u010f\u00d7\u010f\u010c\u00db\u00eb\u0114\u00f9\u0114\u00d8\u0110\u00e1\u00f7\u011b\u0125\u0121\u010f\u00e2\u00e0\u00f6\u00ef", (byte) 4, 65);
                        encodedStrings[2] = OffsetStringDecoder.unscramble("\u00ca\u00f4\u00f2\u00cd\u00dc\u00df\u00d2\u00b9\u00d1\u00e2\u00d6\u00f3\u00c7\u00de\u010b\u00c8\u0102\u0105\u00ca\u00fb\u00f4\u00ed\u00da\u00db", (byte) 4, 65);
                        encodedStrings[3] = CharStringDecoder.decode("\u040a\u0435\u0436\u042c\u042b\u040e\u0428\u0412\u03fb\u0433\u040c\u0405\u03f8\u0438\u0447\u041f\u041e\u0423\u0428\u042e\u0428\u0417\u0414\u0415", (byte) 4, 67);
                        encodedStrings[4] = AliasStringDecoder.restore("\u0504\u0516\u052f\u0506\u04f6\u051f\u052c\u0532\u0509\u0513\u052f\u04fc\u0518\u0515\u0542\u0515\u0524\u0539\u0523\u0543\u0508\u0516\u0513\u0514", (byte) 4, 70);
                        break;
                    case 1:
                        encodedStrings[0] = TableStringDecoder.unscramble("\u00bc\u00bf\u00dc\u00f3\u00e0\u00fc\u00d1\u00f9\u00f8\u00d8\u00e6\u00cf", (byte) 4, 65);
                        encodedStrings[1] = MaskStringDecoder.unscramble("\u00cf\u00be\u00bf\u00e1\u00ff\u00d3\u0101\u00b9\u00d5\u00c8\u00c0\u00ca\u00fb\u0100\u00c7\u00ca\u00e6\u0108\u00cb\u00d0\u00de\u0110\u00ef\u010f\u00d7\u010f\u010c\u00db\u00eb\u0114\u00f9\u0114\u00ec\u0114\u00fe\u011e\u00ef\u00f7\u00f3\u00e4\u00e7\u0129\u00e5\u00ef", (byte) 4, 65);
                        encodedStrings[2] = ConfigStringDecoder.decipher("\u00ca\u00f4\u00f2\u00cd\u00dc\u00df\u00d2\u00b9\u00d1\u00e2\u00d8\u00db\u00f7\u00e1\u00fa\u00c6\u00c9\u0104\u00d1\u00fc\u00e6\u0113\u00da\u00db", (byte) 4, 66);
                        encodedStrings[3] = RotationStringDecoder.reveal("\u0509\u0534\u0535\u052b\u052a\u050d\u0527\u0511\u04fa\u0532\u050d\u0537\u053e\u04fd\u0539\u0519\u0534\u0537\u0540\u050a\u054e\u0544\u0522\u050b\u0544\u0552\u0511\u050e\u052e\u0526\u0538\u052f", (byte) 4, 69);
                        encodedStrings[4] = TableStringDecoder.decipher("\u00cb\u00dd\u00f6\u00cd\u00bd\u00e6\u00f3\u00f9\u00d0\u00da\u00f6\u00e2\u0102\u0107\u00e2\u010c\u0104\u0105\u0102\u00d1\u00f3\u00de\u00f2\u00e0\u0102\u0103\u00d0\u010c\u00e5\u0114\u00db\u011a", (byte) 4, 66);
                        break;
                    case 2:
                        encodedStrings[0] = PairStringDecoder.decipher("\u00f4\u00eb\u00c1\u0102\u00cd\u00e3\u00dc\u00e6\u00e1\u00f2\u00dd\u00d4\u00dd\u00d5\u0108\u00e6\u00fb\u0110\u00ed\u00f0\u010e\u00ed\u00da\u00db", (byte) 4, 66);
                        break;
                    case 4:
                        encodedStrings[0] = MaskStringDecoder.reveal("\u050f\u0532\u052e\u053c\u051b\u0531\u0513\u0534\u050c\u04f4\u0516\u0510\u0520\u0511\u053f\u0527\u0535\u0528\u053c\u0525\u051a\u0526\u0513\u0514", (byte) 4, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // refine rethrows the original throwable unchanged, checked or not, rather than
            // wrapping it.
            throw refine(thrown);
        }
    }

    public CidrMatcher(String cidr) throws UnknownHostException {
        // Splitting into exactly two parts selects address and prefix; any other count treats the
        // whole text as an address with prefix -1. A non-numeric prefix makes parseInt throw
        // NumberFormatException.
        String[] split = cidr.split(decodeDelimiter(delimiterId, delimiterKeyA ^ delimiterKeyB));
        String ipStr;
        if (split.length == splitLength) {
            ipStr = split[addressIndex];
            prefixLength = Integer.parseInt(split[prefixIndex]);
        } else {
            ipStr = cidr;
            prefixLength = defaultPrefixLength;
        }

        // getByName accepts a literal address directly; a host name is resolved, and failure
        // raises UnknownHostException.
        network = InetAddress.getByName(ipStr);
        if (network instanceof Inet4Address) {
            // A two-part text with prefix 32 is treated like a lone address, since all bits must
            // match.
            exactMatch = split.length != prefixSplitLength || prefixLength == ipv4MaxPrefix;
        } else if (network instanceof Inet6Address) {
            exactMatch = split.length != ipv6SplitLength || prefixLength == ipv6MaxPrefix;
        } else {
            // Only Inet4Address and Inet6Address are accepted; the message joins the decoded error
            // prefix with the class name.
            throw new IllegalArgumentException(decodeErrorPrefix(errorIndex, errorKey ^ errorSeed) + network.getClass().getCanonicalName());
        }

        // Whole bytes covered by the prefix: 20 / 8 = 2, and the remaining 4 bits are handled by
        // the mask in matches.
        this.fullByteCount = exactMatch ? wildcardByteCount : prefixLength / bitsPerByte;
    }

    // Bootstrap that binds every decoder call site to the static string lookup
    private static Object c(MethodHandles.Lookup lookup, String id, MethodType type) {
        try {
            // Looks up a static method of this class by a name and descriptor built at runtime,
            // adapts it with asType to the type the call site requests, and wraps it in a
            // MutableCallSite.
            return new MutableCallSite(lookup.findStatic(CidrMatcher.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder03.unmask("\u04b8\u04da\u04dc\u04bc\u04e0\u04ff\u04f7\u050d\u04f9\u04c8\u0506\u04fc\u050a\u0504\u04cd\u04f2\u0514\u0513\u050b\u0511\u050b\u04e0", (byte) 73, 68), CidrMatcher.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // The message includes the call-site id and requested type so a linking failure can be
            // traced to its caller.
            throw new RuntimeException(StringDecoder20.unscramble("\u0174\u0181\u0180\u0143\u0183\u017f\u017a\u0183\u018e\u017d\u014a\u017f\u0185\u017f\u0193\u014f\u04e4\u04de\u04e7\u04d8\u04da\u04df\u04bb\u04ed\u04da\u04e1\u0165", (byte) 73, 65) + id + StringDecoder03.restore("\u053f", (byte) 73, 70) + type.toString(), e);
        }
    }

    /**
     * The unchecked cast to the type parameter lets a checked throwable leave without a throws
     * clause; the RuntimeException return type only lets callers write throw refine(x).
     */
    private static <T extends java.lang.Throwable> RuntimeException refine(java.lang.Throwable e) throws T {
        throw (T) e;
    }

    // Each call site is linked once through the bootstrap and cached in its own cell
    private static String decodeFirstRange(int index, long seed) {
        // Cell 0 caches this helper's linked call site or its linking error.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The id passed here is only handed to the bootstrap, which uses it in its failure
                // message.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decoderType()), null);
            } catch (LinkageError error) {
                // Storing the error means every later call rethrows the same LinkageError from get
                // instead of retrying the link.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the target's type to be exactly (int, long) -> String;
            // Linkage.site has already checked this against decoderType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            // Rethrows whatever the target threw, unwrapped.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the handle to bootstrap c, shared by all five decode helpers; cells 0 and 2 to
     * 5 hold their call sites.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(CidrMatcher.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective lookup failure is turned into the matching LinkageError so it can
                // be cached like any other linking error.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must equal c's signature exactly, or findStatic fails.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The type every decode helper requests from the bootstrap and invokes exactly.
     */
    private static MethodType decoderType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String decodeSecondRange(int index, long seed) {
        // Same pattern as decodeFirstRange, using cell 2.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeThirdRange(int index, long seed) {
        // Same pattern, using cell 3.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeDelimiter(int index, long seed) {
        // Same pattern, using cell 4; every CidrMatcher constructor goes through here.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String decodeErrorPrefix(int index, long seed) {
        // Same pattern, using cell 5; reached only when the parsed address is neither IPv4 nor
        // IPv6.
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Holds one link result per cell: either a value (a call site or method handle) or the
     * LinkageError raised while producing it.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps whichever result was stored first when threads race, and reading the
         * cell back makes every caller use that stored result, even one whose own attempt lost.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the stored error on each call, so a failed link keeps failing the same way.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap with (lookup, id, type) and requires a CallSite whose target type
         * equals the requested type; Errors pass through as they are and any other throwable is
         * wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the requested MethodType.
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

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Returns the cause when it is already a LinkageError; otherwise picks IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError by exception type, with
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
            // The cause is the original cause when present, else the reflective exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unwrapped rethrow as refine, used for failures raised by the invoked call-site
         * targets.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
