/*
 * Parses an address string with an optional prefix into an InetAddress, a prefix length and a
 * count of whole bytes to match, and tests other addresses against it by comparing raw address
 * bytes. The separator, an error-message prefix and the text of the three public constants are
 * produced at run time. Five siteString methods link MutableCallSites through the bootstrap method
 * c, whose target is bound to a, which Base64-decodes and DES-decrypts entries of encodedStrings
 * and caches the results in decodedStrings. CallSiteLinkage keeps the lazily linked handles and
 * sites in a shared atomic array, and stores a linkage failure so later calls rethrow it. The
 * static block must set the numeric fields and both string arrays before any constructor runs,
 * because the constructor calls siteString3.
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

/**
 * Instances do not change after construction, and contains reads only the four final instance
 * fields.
 */
public class IpRange {
    /**
     * Built in the static block from strings returned by call sites, so a failure to resolve them
     * aborts class initialization.
     */
    public static final IpRange IPV4_ANY;
    public static final IpRange IPV6_ANY;
    public static final IpRange IPV4_LOOPBACK;
    /**
     * Cache of plaintexts that a fills on the first use of each index.
     */
    private static String[] decodedStrings;
    /**
     * Base64 ciphertexts filled once by initEncodedStrings during class initialization; a reads
     * entry n.
     */
    private static String[] encodedStrings;
    /**
     * Set in initEncodedStrings; a does not read it, and instead derives its key from the long
     * passed by each call site.
     */
    private static long cipherKey;
    /**
     * When true, contains compares with InetAddress.equals and ignores the byte masks.
     */
    private final boolean exactMatch;
    private final InetAddress address;
    /**
     * Parsed from the part after the separator, or set to noPrefix when the string does not split
     * into the expected count.
     */
    private final int prefixLength;
    /**
     * Number of leading bytes that must be equal: maskFull for exact ranges, otherwise
     * prefixLength divided by ipv4DivisorBits, with the leftover bits checked under the
     * partial-byte mask.
     */
    private final int maskLength;
    /**
     * These four initializers come before the static block in the class, so they run first and are
     * ready when the static block builds the public constants through the constructor.
     */
    private static int separatorSeed = Integer.reverse(0);
    private static long separatorKey = Long.reverse(-3851243685722573995L);
    private static long separatorMask = Long.reverse(-6485183463413514240L);
    private static int ipv4PrefixBit = Integer.reverse(1073741824);
    /**
     * The remaining fields are set in the static block by Integer.reverse, Long.reverse or the
     * rotate idiom x >>> n | x << -n. An int shift uses only n mod 32, so a shift of 33 acts as 1.
     */
    private static int addressIndex;
    private static int prefixIndex;
    private static int noPrefix;
    private static int ipv4PartCount;
    private static int defaultIpv4Prefix;
    private static int ipv4ExactFlag;
    private static int ipv4WildFlag;
    private static int ipv6PartCount;
    private static int defaultIpv6Prefix;
    private static int ipv6ExactFlag;
    private static int ipv6PrefixBit;
    private static int errorMask;
    private static int errorSeed;
    private static long errorKey;
    private static int maskFull;
    private static int ipv4DivisorBits;
    private static int notEqualResult;
    private static int byteMask;
    private static int byteShift;
    private static int startIndex;
    private static int mismatchResult;
    private static int matchResult;
    private static int partialResult;
    private static int noMaskResult;
    private static int decodedCapacity;
    private static int encodedCapacity;
    private static int ipv4Selector;
    private static int ipv4SelectorMask;
    private static long ipv4SelectorKey;
    private static int ipv6Selector;
    private static long ipv6SelectorKey;
    private static long ipv6SelectorMask;
    private static int ipv6AnySelector;
    private static long ipv6AnySelectorKey;
    private static long ipv6AnySelectorMask;

    // Bootstrap method for the call sites; found by its name "c" in getType().
    private static Object c(MethodHandles.Lookup lookup, String string, MethodType methodType) {
        try {
            // Finds a static method of this class by name and descriptor, then uses asType to
            // adapt it to the requested call-site type. The name argument is used only in the
            // error message below.
            return new MutableCallSite(lookup.findStatic(IpRange.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(HexStringDecoder.decrypt("\u04be\u04e0\u04e2\u04c2\u04e6\u0505\u04fd\u0513\u04ff\u04ce\u050c\u0502\u0510\u050a\u04d3\u04f8\u051a\u0519\u0511\u0517\u0511\u04e6", (byte)75, 67), IpRange.class.getClassLoader())).asType(methodType));
        }
        catch (Exception exception) {
            // A lookup or adaptation failure is reported with the requested name and type, so the
            // failing call site can be identified.
            throw new RuntimeException(StringDecoderF.deobfuscate("\u04f9\u0506\u0505\u04c8\u0508\u0504\u04ff\u0508\u0513\u0502\u04cf\u0504\u050a\u0504\u0518\u04d4\u0864\u0847\u086c\u084c\u086e\u085e\u085d\u0875\u0865\u0870\u0878\u0844\u0852\u0877\u0872\u04ef", (byte)75, 68) + string + StringDecoderSeven.decode("\u014f", (byte)75, 66) + methodType.toString(), exception);
        }
    }

    /**
     * Throws UnknownHostException if the host part cannot be resolved and NumberFormatException if
     * the prefix part is not an integer. getByName may perform a name lookup when the host is not
     * a literal address.
     */
    public IpRange(String string) throws UnknownHostException {
        // The separator comes from call site slot 4, so decodedStrings and encodedStrings must
        // already exist when this line runs.
        String[] stringArray = string.split(siteString3(separatorSeed, separatorKey ^ separatorMask));
        String host;
        // Only a split into exactly ipv4PrefixBit parts is read as host plus prefix; any other
        // count treats the whole string as the host.
        if (stringArray.length == ipv4PrefixBit) {
            host = stringArray[addressIndex];
            this.prefixLength = Integer.parseInt(stringArray[prefixIndex]);
        } else {
            host = string;
            this.prefixLength = noPrefix;
        }
        this.address = InetAddress.getByName(host);
        if (this.address instanceof Inet4Address) {
            // The ternary picks one of two flag fields, and bit 0 of the chosen field decides
            // exactMatch, so only the low bit of each flag matters.
            this.exactMatch = ((stringArray.length == ipv4PartCount && this.prefixLength != defaultIpv4Prefix ? ipv4WildFlag : ipv4ExactFlag) & 1) != 0;
        } else if (this.address instanceof Inet6Address) {
            this.exactMatch = ((stringArray.length == ipv6PartCount && this.prefixLength != defaultIpv6Prefix ? ipv6PrefixBit : ipv6ExactFlag) & 1) != 0;
        } else {
            // Any address that is neither Inet4Address nor Inet6Address is rejected, with a
            // message made of a call-site string followed by the class name.
            throw new IllegalArgumentException(siteString4(errorMask & errorSeed, errorKey) + this.address.getClass().getCanonicalName());
        }
        // Integer division drops the remaining bits, and contains checks those bits separately
        // under the partial-byte mask.
        this.maskLength = this.exactMatch ? maskFull : this.prefixLength / ipv4DivisorBits;
    }

    /**
     * Checks the address family first, then uses either exact equality or a byte-wise prefix
     * comparison against the stored address.
     */
    public boolean contains(InetAddress inetAddress) {
        // Comparing runtime classes keeps an IPv4 address from being tested against an IPv6 range,
        // and the reverse.
        if (!this.address.getClass().equals(inetAddress.getClass())) {
            return notEqualResult != 0;
        }
        if (this.exactMatch) {
            return inetAddress.equals(this.address);
        }
        byte[] byArray = inetAddress.getAddress();
        byte[] byArray2 = this.address.getAddress();
        // Mask for the bits of the partially covered byte after the full prefix bytes
        byte by = (byte)(byteMask >> (this.prefixLength & byteShift));
        // Example: with maskLength 2, bytes from startIndex up to index 1 must be equal in both
        // addresses, and then byte 2 is checked under the mask.
        for (int i = startIndex; i < this.maskLength; ++i) {
            // The length checks stop an index past the end of either array from throwing, and
            // treat that case as a mismatch.
            if (byArray.length > i && byArray2.length > i && byArray[i] == byArray2[i]) continue;
            return mismatchResult != 0;
        }
        // A zero mask means the prefix ends on a byte boundary, so no partial byte is compared.
        if (by != 0) {
            // If by is 0xF0, only the top four bits of the byte at maskLength are compared, so
            // 0x5A and 0x53 match.
            return byArray.length > this.maskLength && byArray2.length > this.maskLength && (byArray[this.maskLength] & by) == (byArray2[this.maskLength] & by) ? (matchResult & 1) != 0 : (partialResult & 1) != 0;
        }
        return noMaskResult != 0;
    }

    // Found by its name "a" in c().
    private static String a(int n, long l) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Mixes the call-site argument with two fixed values to form the 64-bit material for the
        // DES key.
        l = (l ^ 101L) ^ 0x892C7E5E27F0D716L;
        // Decrypts only on the first request for index n; later calls return the cached string. n
        // must be below decodedCapacity, and encodedStrings[n] must already be set.
        if (decodedStrings[n] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                // The transformation and key-factory names are built from byte values at run time.
                cipher = Cipher.getInstance(new String(new byte[]{68, (byte) (14 + 55), (byte) (23 + 60),
                        (byte) (12 + 35), (byte) (31 + 36), (byte) (27 + 39), 67, (byte) (14 + 33), (byte) (18 + 62),
                        (byte) (2 + 73), (byte) (54 + 13), (byte) (42 + 41), (byte) (2 + 51), (byte) (51 + 29),
                        (byte) (78 + 19), (byte) (93 + 7), (byte) (4 + 96), (byte) (65 + 40), (byte) (39 + 71),
                        (byte) (14 + 89)}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (58 + 10), (byte) (17 + 52), 83}, StandardCharsets.UTF_8));
            }
            catch (Exception exception) {
                // A missing cipher or factory is raised as an unchecked exception, so callers do
                // not have to handle provider errors.
                throw new RuntimeException(StringDecoderG.decode("\u019a\u01a7\u01a6\u0169\u01a9\u01a5\u01a0\u01a9\u01b4\u01a3\u0170\u01a5\u01ab\u01a5\u01b9\u0175\u0505\u04e8\u050d\u04ed\u050f\u04ff\u04fe\u0516\u0506\u0511\u0519\u04e5\u04f3\u0518\u0513", (byte)92, 66));
            }
            // Splits the key into eight big-endian bytes: shifting left by i*8 and then right by
            // 56 isolates byte i, so 0x0102030405060708 gives the bytes 01 through 08.
            byte[] byArray = new byte[8];
            byArray[0] = (byte)(l >>> 56);
            for (int i = 1; i < 8; ++i) {
                byArray[i] = (byte)(l << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and DESKeySpec takes the first eight bytes of the
            // array as the key.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(byArray)), new IvParameterSpec(new byte[8]));
            // The Base64 text is decoded to bytes before decryption, and the plaintext is read as
            // UTF-8.
            IpRange.decodedStrings[n] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[n])), StandardCharsets.UTF_8);
        }
        return decodedStrings[n];
    }

    /**
     * The unchecked cast lets any Throwable, checked or not, escape without being declared. The
     * RuntimeException return type only allows callers to write throw rethrowUnchecked(...).
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Must run after encodedStrings is allocated and before any siteString call reaches a.
     */
    private static void initEncodedStrings() {
        try {
            cipherKey = -6139443596999937709L;
            // The key is derived the same way as in a, by XOR with the same fixed value.
            long key = cipherKey ^ 0x892c7e5e27f0d716L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (39 + 29), (byte) (68 + 1),
                    (byte) (2 + 81), (byte) (10 + 37), 67, (byte) (27 + 39), (byte) (53 + 14), 47, (byte) (45 + 35),
                    (byte) (17 + 58), (byte) (2 + 65), (byte) (57 + 26), (byte) (4 + 49), (byte) (55 + 25),
                    (byte) (55 + 42), (byte) (13 + 87), (byte) (78 + 22), (byte) (68 + 37), (byte) (80 + 30),
                    (byte) (93 + 10)}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (17 + 52), 83},
                    StandardCharsets.UTF_8));
            byte[] byArray = new byte[8];
            byArray[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; ++i) {
                byArray[i] = (byte)(key << i * 8 >>> 56);
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(byArray)), new IvParameterSpec(new byte[8]));
            int caseCount = 1;
            // Passes run from 0 to caseCount - 1, and each pass runs the switch case whose label
            // matches its number.
            for (int pass = 0; pass < caseCount; pass++) {
                switch (pass) {
                    case 0:
                        // Each entry is produced by a helper class from the given text, key byte
                        // and mode, and a later Base64-decodes and decrypts it.
                        encodedStrings[0] = StringDecoderAlpha.unmask("\u0509\u04f7\u050f\u0501\u0531\u051e\u0512\u053b\u0523\u0534\u0544\u050f",
                                (byte) 11, 69);
                        encodedStrings[1] = StringDecoderBeta.unmask("\u051f\u0515\u04fa\u051b\u04fb\u0534\u0522\u0524\u0500\u0507\u0542\u0509\u0521\u0535\u0518\u0548\u0549\u0546\u0544\u053c\u0548\u0547\u0516\u0555\u0511\u0522\u0549\u052a\u0539\u0532\u0526\u0553\u0518\u0529\u0536\u0561\u0563\u0564\u0524\u0554\u0539\u0559\u054a\u052f",
                                (byte) 11, 69);
                        encodedStrings[2] = StringDecoderGamma.decode("\u00f8\u00f7\u00c7\u0101\u00e9\u0105\u00ce\u00ce\u00de\u00ef\u00ce\u00ed\u00f0\u00f2\u00f1\u00fc\u0117\u00fe\u00d6\u0118\u00f0\u00eb\u00e8\u00e9",
                                (byte) 11, 66);
                        encodedStrings[3] = StringDecoderDelta.decode("\u00d6\u00fe\u00fe\u00ff\u00ee\u0102\u0113\u00ee\u00df\u010a\u00f7\u0106\u00f2\u00f9\u00d8\u00e9\u00f2\u0108\u011d\u0111\u00fa\u0121\u00e8\u00e9",
                                (byte) 11, 66);
                        encodedStrings[4] = StringDecoderEpsilon.decrypt("\u042c\u041d\u041f\u043a\u0447\u0448\u0452\u0432\u0416\u0444\u044e\u0422\u042f\u0447\u0456\u044f\u0430\u0451\u0434\u043c\u044f\u0462\u0429\u042a",
                                (byte) 11, 67);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoderZeta.unmask("\u0538\u04fa\u04f8\u050e\u051c\u051c\u0506\u0502\u053c\u04ff\u0526\u050f",
                                (byte) 11, 69);
                        encodedStrings[1] = StringDecoderEta.deobfuscate("\u042e\u0424\u0409\u042a\u040a\u0443\u0431\u0433\u040f\u0416\u0451\u0418\u0430\u0444\u0427\u0457\u0458\u0455\u0453\u044b\u0457\u0456\u0425\u0464\u0420\u0431\u0458\u0439\u0448\u0441\u0435\u0462\u045a\u042a\u045c\u042c\u0467\u0450\u0473\u046e\u0462\u044e\u0459\u043e",
                                (byte) 11, 68);
                        encodedStrings[2] = StringDecoderTheta.deobfuscate("\u0439\u0438\u0408\u0442\u042a\u0446\u040f\u040f\u041f\u0430\u0418\u0413\u045a\u042c\u0437\u0454\u0454\u043e\u042b\u0462\u045b\u043c\u0429\u042a",
                                (byte) 11, 68);
                        encodedStrings[3] = StringDecoderIota.unmask("\u0508\u0530\u0530\u0531\u0520\u0534\u0545\u0520\u0511\u053c\u0528\u053e\u0518\u0522\u0539\u051b\u0540\u0507\u053e\u054e\u0511\u0543\u054e\u0521\u0535\u0510\u0538\u0554\u0518\u0538\u0535\u0518",
                                (byte) 11, 69);
                        encodedStrings[4] = StringDecoderKappa.reveal("\u051d\u050e\u0510\u052b\u0538\u0539\u0543\u0523\u0507\u0535\u053f\u0535\u050a\u0524\u052f\u052e\u053e\u0524\u051c\u0529\u0547\u0528\u0534\u0537\u0518\u0557\u052d\u055c\u052d\u054b\u054f\u055f",
                                (byte) 11, 70);
                        break;
                    case 2:
                        encodedStrings[0] = StringDecoderG.decrypt("\u0426\u042b\u0451\u040f\u0405\u0423\u0448\u0446\u043f\u044a\u042f\u044a\u0436\u0431\u0434\u045d\u0458\u0438\u0430\u0420\u044c\u042c\u0429\u042a",
                                (byte) 11, 67);
                        break;
                    case 4:
                        encodedStrings[0] = StringDecoderGamma.unscramble("\u0105\u00ef\u00c8\u00e6\u00e8\u00e8\u00fe\u010d\u0102\u0114\u00d7\u00e1\u00e9\u011b\u00e8\u00ec\u010c\u00df\u00d6\u00f5\u00fc\u00e0\u0121\u0126\u0104\u00fc\u0108\u0118\u0122\u0124\u0121\u0100",
                                (byte) 11, 65);
                        break;
                    default:
                        break;
                }
            }
        }
        catch (Throwable throwable) {
            // Any failure escapes unchanged; during class initialization, anything that is not an
            // Error surfaces as ExceptionInInitializerError.
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Links the call site in slot 0 on first use, then invokes its target with (n, l) and returns
     * the resulting String.
     */
    private static String siteString0(int n, long l) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // The bootstrap receives this class's lookup, a name and the (int, long) to String
                // type.
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(IpRange.getType(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            }
            catch (LinkageError linkageError) {
                // A linkage failure is stored in the slot, so every later call rethrows the same
                // error instead of trying to link again.
                linked = CallSiteLinkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact requires the static types at the call to match siteType exactly; the
            // (String) cast and the int and long arguments supply that match.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            // Sneaky-rethrows whatever the target threw, keeping its original type.
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 1 caches the handle of c; a reflective lookup failure is converted to the matching
     * LinkageError before it is stored.
     */
    private static MethodHandle getType() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(IpRange.class, "c", bootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches the signature of c: Lookup, String and MethodType in, Object out.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType siteType() {
        // Every call-site target is adapted to this type, and CallSiteLinkage.site checks the
        // target against it.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same as siteString0, but caches its call site in slot 2.
     */
    private static String siteString1(int n, long l) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(IpRange.getType(), MethodHandles.lookup(), "\u3e83", siteType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(2, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same as siteString0, but caches its call site in slot 3.
     */
    private static String siteString2(int n, long l) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(IpRange.getType(), MethodHandles.lookup(), "\u3e86", siteType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 4 passes the same name as siteString0 but keeps its own separate call site; the
     * constructor uses it for the separator.
     */
    private static String siteString3(int n, long l) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(IpRange.getType(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(4, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Slot 5 supplies the message prefix for the unsupported-address error in the constructor.
     */
    private static String siteString4(int n, long l) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(IpRange.getType(), MethodHandles.lookup(), "\u3e83", siteType()), null);
            }
            catch (LinkageError linkageError) {
                linked = CallSiteLinkage.keep(5, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    static {
        // The numeric fields must be set before the arrays are sized and before the constructor
        // below reads them.
        addressIndex = Integer.reverse(0);
        prefixIndex = Integer.reverse(Integer.MIN_VALUE);
        noPrefix = Integer.reverse(-1);
        ipv4PartCount = 536870912 >>> 92 | 536870912 << -92;
        defaultIpv4Prefix = Integer.reverse(67108864);
        ipv4ExactFlag = (512 >>> 73 | 512 << ~73 + 1) & ~0;
        ipv4WildFlag = (0 >>> 213 | 0 << ~213 + 1) & ~0;
        ipv6PartCount = Integer.reverse(1073741824);
        defaultIpv6Prefix = 1024 >>> 67 | 1024 << -67;
        ipv6ExactFlag = Integer.reverse(Integer.MIN_VALUE);
        ipv6PrefixBit = 0 >>> 93 | 0 << ~93 + 1;
        errorMask = Integer.reverse(Integer.MIN_VALUE);
        errorSeed = Integer.reverse(-1);
        errorKey = Long.reverse(7822086548421751637L);
        maskFull = Integer.reverse(-1);
        ipv4DivisorBits = 16 >>> 161 | 16 << ~161 + 1;
        notEqualResult = Integer.reverse(0);
        byteMask = (8160 >>> 61 | 8160 << -61) & ~0;
        byteShift = Integer.reverse(-536870912);
        startIndex = 0 >>> 101 | 0 << ~101 + 1;
        mismatchResult = Integer.reverse(0);
        matchResult = Integer.reverse(Integer.MIN_VALUE);
        partialResult = 0 >>> 48 | 0 << ~48 + 1;
        noMaskResult = Integer.reverse(Integer.MIN_VALUE);
        decodedCapacity = Integer.reverse(-1610612736);
        encodedCapacity = Integer.reverse(-1610612736);
        ipv4Selector = Integer.reverse(1073741824);
        ipv4SelectorMask = Integer.reverse(-1);
        ipv4SelectorKey = Long.reverse(7822086548421751637L);
        ipv6Selector = (196608 >>> 208 | 196608 << -208) & ~0;
        ipv6SelectorKey = Long.reverse(-3851243685722573995L);
        ipv6SelectorMask = Long.reverse(-6485183463413514240L);
        ipv6AnySelector = (268435456 >>> 186 | 268435456 << -186) & ~0;
        ipv6AnySelectorKey = Long.reverse(-3851243685722573995L);
        ipv6AnySelectorMask = Long.reverse(-6485183463413514240L);
        // Both arrays are sized from their capacity fields, which must cover every index that a
        // and initEncodedStrings use.
        decodedStrings = new String[decodedCapacity];
        encodedStrings = new String[encodedCapacity];
        // Fills encodedStrings before the first call site can reach a.
        IpRange.initEncodedStrings();
        try {
            // Each public constant is parsed from a string fetched through its own call site, and
            // the constants are built in this order.
            IPV4_ANY = new IpRange(IpRange.siteString0(ipv4Selector & ipv4SelectorMask, ipv4SelectorKey));
            IPV4_LOOPBACK = new IpRange(IpRange.siteString1(ipv6Selector, ipv6SelectorKey ^ ipv6SelectorMask));
            IPV6_ANY = new IpRange(IpRange.siteString2(ipv6AnySelector, ipv6AnySelectorKey ^ ipv6AnySelectorMask));
        }
        catch (UnknownHostException unknownHostException) {
            // A constant that cannot be resolved makes class initialization fail with
            // ExceptionInInitializerError.
            throw new RuntimeException(unknownHostException);
        }
    }

    /**
     * Holds one cell per lazily linked value, indexed by slot: 0 and 2 to 5 hold CallSites, and 1
     * holds the bootstrap handle. Each cell holds either a value or the LinkageError raised while
     * linking it.
     */
    private static final class CallSiteLinkage {
        /**
         * The capacity of six covers slots 0 to 5 used by the methods above.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        static CallSiteLinkage keep(int n, Object object, LinkageError linkageError) {
            // compareAndSet stores only into an empty slot, so when threads race, the first result
            // wins and every caller gets that same cell back.
            cells.compareAndSet(n, null, new CallSiteLinkage(object, linkageError));
            return cells.get(n);
        }

        Object get() {
            // A stored error is rethrown on every access, so a failed link is never retried.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type) and rejects any result that is not a
         * CallSite or whose target type differs from the type passed at index 2.
         */
        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object made = methodHandle.invokeWithArguments(objectArray);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                // Accepts only bootstrap handles with at least two parameters whose first is a
                // Lookup, and casts the result through identity to the Class given at index 2.
                if (methodHandle.type().parameterCount() >= 2 && methodHandle.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>)objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
                }
                throw new BootstrapMethodError();
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            // Prefers a cause that is already a LinkageError; otherwise maps the exception kind to
            // its Error counterpart, using IncompatibleClassChangeError for any other kind.
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                error = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // Chains the original cause when there is one, and otherwise chains the reflective
            // exception itself.
            error.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return error;
        }

        /**
         * Lets the caller throw any Throwable without declaring it, so the siteString methods keep
         * each target's original exception type.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
