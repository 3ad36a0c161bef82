/*
 * Reads a system property and parses the number that leads it. It also returns the platform
 * operating-system bean and reflectively calls a static System method that takes one int. Every
 * string the public methods need is kept encrypted: the static initializer fills encodedStrings
 * through loadStrings. On first use, each decodeValueN helper links a MutableCallSite through
 * bootstrap c to a static method of this class, which decrypts one entry into decodedStrings and
 * caches it. CallSiteCache keeps each linked site, or its linking error, in a shared atomic array,
 * so only one linked result is kept per helper. The static initializer must finish before any
 * public method runs, because the helpers read its key fields and tables.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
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

public class VersionProbe {
    /**
     * Key fields are combined by XOR where the decodeValueN helpers are called. The A/B, C/D, E/F,
     * I/J and K/L pairs are set from the same two constants, so each pair yields the same XOR;
     * keyG and keyH are each used alone.
     */
    private static long keyA;
    private static int encodedCount;
    private static int versionStart;
    private static long keyJ;
    private static int zeroStart;
    private static int zeroArg;
    private static int paramCount;
    private static int versionEnd;
    private static int argCount;
    private static int digitStart;
    private static long keyC;
    private static int notFound;
    private static long keyG;
    private static int exitSeed;
    private static int decodedCount;
    /**
     * Encrypted Base64 text written by loadStrings; entry i is the source for the cache slot
     * decodedStrings[i].
     */
    private static String[] encodedStrings;
    private static long keyF;
    private static long cipherKey;
    private static long keyH;
    private static long keyB;
    private static int methodSeed;
    private static int methodSuffixSeed;
    private static int separatorSeed;
    /**
     * Lazily filled cache of plaintext strings; a null entry means that index has not been
     * decrypted yet.
     */
    private static String[] decodedStrings;
    private static long keyI;
    private static long keyL;
    private static long keyE;
    private static int zeroParam;
    private static long keyD;
    private static int propertySeed;
    private static int errorSeed;
    /**
     * Set at declaration rather than in the static block, so it already holds its value when the
     * block runs; decodeValue0 receives it as its index.
     */
    private static int prefixSeed = (0 >>> 78 | 0 << ~78 + 1) & ~0;
    private static long keyK;

    static {
        // Each value comes from Long.reverse, Integer.reverse or a rotate-by-shift expression, so
        // the stored numbers are computed at class initialization rather than written literally.
        keyA = Long.reverse(7395699795781722607L);
        keyB = Long.reverse(7349874591868649472L);
        versionStart = Integer.reverse(1073741824);
        versionEnd = Integer.reverse(-1073741824);
        separatorSeed = 2 >>> 97 | 2 << -97;
        keyC = Long.reverse(7395699795781722607L);
        keyD = Long.reverse(7349874591868649472L);
        notFound = (-1 >>> 140 | -1 << -140) & ~0;
        zeroStart = 0 >>> 94 | 0 << -94;
        digitStart = Integer.reverse(0);
        errorSeed = (134217728 >>> 26 | 134217728 << -26) & ~0;
        keyE = Long.reverse(7395699795781722607L);
        keyF = Long.reverse(7349874591868649472L);
        propertySeed = Integer.reverse(-1073741824);
        keyG = Long.reverse(45825203913073135L);
        exitSeed = (536870912 >>> 251 | 536870912 << ~251 + 1) & ~0;
        keyH = Long.reverse(45825203913073135L);
        methodSeed = 327680 >>> 144 | 327680 << ~144 + 1;
        keyI = Long.reverse(7395699795781722607L);
        keyJ = Long.reverse(7349874591868649472L);
        methodSuffixSeed = Integer.reverse(1610612736);
        keyK = Long.reverse(7395699795781722607L);
        keyL = Long.reverse(7349874591868649472L);
        paramCount = 2 >>> 65 | 2 << ~65 + 1;
        zeroParam = 0 >>> 245 | 0 << ~245 + 1;
        argCount = (1073741824 >>> 94 | 1073741824 << -94) & ~0;
        zeroArg = Integer.reverse(0);
        decodedCount = Integer.reverse(-536870912);
        encodedCount = 114688 >>> 46 | 114688 << ~46 + 1;
        // Both tables must exist before loadStrings writes encodedStrings and before any decode
        // helper reads or fills decodedStrings; their sizes come from decodedCount and
        // encodedCount.
        decodedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        loadStrings();
    }

    /**
     * Strips a recognized prefix or cuts at the first separator, then parses the run of digits
     * that leads what is left, so any text after that run is ignored.
     */
    public static int getMajorVersion() {
        String s = getVersionProperty();
        // If the property is unset, System.getProperty returns null and startsWith throws
        // NullPointerException. When the text starts with the decoded prefix, a fixed slice
        // between versionStart and versionEnd is kept; otherwise the text is cut at the separator.
        if (s.startsWith(decodeValue0(prefixSeed, keyA ^ keyB))) {
            // substring throws StringIndexOutOfBoundsException when the property text is shorter
            // than versionEnd.
            s = s.substring(versionStart, versionEnd);
        } else {
            // indexOf returns -1 when the separator is absent; notFound is compared with that
            // result, and if no cut is made the whole string is scanned.
            int separator = s.indexOf(decodeValue1(separatorSeed, keyC ^ keyD));
            if (separator != notFound) {
                s = s.substring(zeroStart, separator);
            }
        }
        // Collect the leading digits of the remaining text
        StringBuilder builder = new StringBuilder();
        for (int index = digitStart; index < s.length(); index++) {
            char ch = s.charAt(index);
            if (!CharUtil.isDigit(ch)) {
                break;
            }
            builder.append(ch);
        }
        // Text with no leading digit, such as "ea", leaves the builder empty. The exception
        // message then joins a decoded text with the raw property value, which is read a second
        // time here.
        if (builder.length() == 0) {
            throw new RuntimeException(decodeValue2(errorSeed, keyE ^ keyF) + getVersionProperty());
        }
        // When CharUtil.isDigit accepts '2' and '1' but not 'a', text "21abc" yields builder "21"
        // and the result 21. A digit run too long for an int makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(builder.toString());
    }

    /**
     * Delegates straight to ManagementFactory on each call, with no caching here.
     */
    public static OperatingSystemMXBean getOperatingSystemBean() {
        return ManagementFactory.getOperatingSystemMXBean();
    }

    /**
     * Assembles a method name from three decoded pieces, finds it on System with an int parameter,
     * and calls it statically with the argument boxed as an Integer.
     */
    public static void invokeSystemMethod(int argument) {
        try {
            Class systemClass = System.class;
            // Each of the three helpers links and caches its own call site on first use, so the
            // name is built from separately cached decrypted strings.
            String s = decodeValue5(exitSeed, keyH).concat(decodeValue4(methodSeed, keyI ^ keyJ))
                    .concat(decodeValue3(methodSuffixSeed, keyK ^ keyL));
            // The array length comes from paramCount, and only slot zeroParam is set to int.class;
            // the lookup matches a method whose parameter list equals this array.
            Class[] parameterTypes = new Class[paramCount];
            parameterTypes[zeroParam] = int.class;
            Method method = ReflectionUtil.findMethod(systemClass, s, parameterTypes);
            Object[] arguments = new Object[argCount];
            arguments[zeroArg] = argument;
            // The receiver is null because the target is static; Method.invoke unboxes the Integer
            // into the int parameter.
            method.invoke(null, arguments);
            return;
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Called once from the static initializer. Any Throwable, checked or not, is rethrown
     * unchanged through rethrow, which makes class initialization fail.
     */
    private static void loadStrings() {
        try {
            cipherKey = -610801670599522970L;
            // The working key is cipherKey XOR a fixed mask; the method that decrypts entries
            // applies the same mask, plus 0x66, to the key it receives.
            long key = cipherKey ^ 0x3eae60cd419d0eb1L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (57 + 11), (byte) (3 + 66),
                    (byte) (26 + 57), (byte) (26 + 21), (byte) (42 + 25), (byte) (31 + 35), (byte) (55 + 12),
                    (byte) (41 + 6), (byte) (37 + 43), (byte) (69 + 6), (byte) (42 + 25), 83, (byte) (10 + 43),
                    (byte) (20 + 60), (byte) (48 + 49), (byte) (7 + 93), (byte) (42 + 58), (byte) (59 + 46),
                    (byte) (108 + 2), (byte) (57 + 46)}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (56 + 12), 69,
                    (byte) (54 + 29)}, StandardCharsets.UTF_8));
            // Splits the key into eight big-endian bytes: byte 0 is the top 8 bits, and shifting
            // left by i*8 then right by 56 isolates byte i. For key 0x0102030405060708 the array
            // becomes 01, 02, ..., 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, the IV is eight zero bytes, and DESKeySpec uses the
            // first eight bytes of keyBytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Only the first round runs; it fills the encoded string table
            int rounds = 1;
            for (int round = 0; round < rounds; round++) {
                switch (round) {
                    case 0:
                        // Each entry comes from a decoder class given a char string, a byte and an
                        // int; the result must be Base64 text, because the decrypting method
                        // Base64-decodes the entry at the same index.
                        encodedStrings[0] = StringDecoder.unscramble("\u053e\u053c\u050f\u053f\u0520\u0517\u0503\u0534\u0542\u052e\u0527\u0514",
                                (byte) 93, 67);
                        encodedStrings[1] = TextDecoder.decode("\u0172\u01a4\u0173\u0182\u0181\u01a6\u01a3\u0199\u0188\u01a4\u01b6\u0181",
                                (byte) 93, 65);
                        encodedStrings[2] = CharDecoder.unshift("\u0549\u0588\u0584\u0564\u0554\u056f\u0598\u0581\u057a\u055b\u0599\u0588\u057c\u059f\u0557\u0577\u0583\u059c\u055f\u056e\u055e\u0596\u0584\u057b\u059e\u057c\u05a7\u05a1\u0568\u057f\u0570\u05a8\u05a9\u0591\u0572\u058b\u059e\u058b\u056a\u058d\u05b7\u05a8\u0574\u05a6\u058a\u05bc\u0588\u0596\u05b8\u057f\u05b2\u05b1\u0599\u059f\u058c\u058d",
                                (byte) 93, 69);
                        encodedStrings[3] = SymbolDecoder.decode("\u0189\u018f\u019e\u0193\u0168\u0197\u0193\u0185\u0174\u01ae\u0178\u01a9\u01a6\u0189\u019c\u018c\u01b5\u01bd\u017d\u01c2\u01a7\u01c5\u018c\u018d",
                                (byte) 93, 65);
                        encodedStrings[4] = LiteralDecoder.decode("\u0182\u019c\u0182\u0174\u0197\u019f\u01a5\u0190\u0172\u0183\u0177\u0181",
                                (byte) 93, 65);
                        encodedStrings[5] = ConstantDecoder.decode("\u018a\u018a\u019f\u017e\u0188\u0169\u0170\u0190\u018e\u017b\u01aa\u0181",
                                (byte) 93, 65);
                        encodedStrings[6] = MessageDecoder.unmask("\u017d\u01a2\u01ad\u0196\u01a1\u01af\u0176\u01b0\u01a9\u0172\u01b2\u0181",
                                (byte) 93, 66);
                        break;
                    case 1:
                        encodedStrings[0] = TokenDecoder.unscramble("\u0514\u0540\u0503\u0538\u051b\u0501\u0509\u0547\u054d\u0549\u0549\u0514",
                                (byte) 93, 67);
                        encodedStrings[1] = PhraseDecoder.unshift("\u054d\u056e\u058b\u056d\u0574\u054f\u0581\u0559\u0567\u0577\u0564\u0561",
                                (byte) 93, 69);
                        encodedStrings[2] = StringDecoder.reveal("\u04fc\u053b\u0537\u0517\u0507\u0522\u054b\u0534\u052d\u050e\u054c\u053b\u052f\u0552\u050a\u052a\u0536\u054f\u0512\u0521\u0511\u0549\u0537\u052e\u0551\u052f\u055a\u0554\u051b\u0532\u0523\u055b\u055c\u0544\u0525\u053e\u0551\u053e\u051d\u0540\u056a\u055b\u0527\u0526\u053c\u053a\u055d\u053f\u052f\u0576\u0555\u0544\u0579\u0577\u0564\u054e\u055c\u0548\u0577\u0561\u057a\u0534\u0557\u0543",
                                (byte) 93, 68);
                        encodedStrings[3] = WordDecoder.unscramble("\u051c\u0522\u0531\u0526\u04fb\u052a\u0526\u0518\u0507\u0541\u050b\u0527\u0545\u054b\u0513\u0526\u054a\u0537\u0547\u0537\u0529\u0519\u0514\u0517\u0536\u0535\u0530\u054c\u0553\u0542\u055b\u0556",
                                (byte) 93, 67);
                        encodedStrings[4] = SymbolDecoder.unmask("\u0188\u01a7\u01b5\u017f\u01a7\u0181\u0173\u016f\u018b\u0194\u0188\u0181",
                                (byte) 93, 66);
                        encodedStrings[5] = LabelDecoder.unmask("\u017b\u01a7\u0173\u01ab\u01b6\u0171\u01aa\u01b9\u01a2\u0189\u01a6\u0181",
                                (byte) 93, 66);
                        encodedStrings[6] = ValueDecoder.decode("\u0182\u01b0\u01ac\u01a5\u01ab\u01b2\u0197\u0170\u01a7\u0183\u0194\u0181",
                                (byte) 93, 65);
                        break;
                    case 2:
                        encodedStrings[0] = SymbolDecoder.unscramble("\u0512\u04ff\u051d\u0527\u0534\u0549\u053d\u0543\u053c\u052c\u053d\u0523\u051c\u0511\u051c\u0546\u0507\u052a\u0513\u0532\u0538\u0548\u051f\u0520",
                                (byte) 93, 67);
                        break;
                    case 4:
                        encodedStrings[0] = NameDecoder.unscramble("\u0537\u051d\u051c\u0535\u0512\u0508\u0535\u053b\u050a\u051e\u053d\u0514",
                                (byte) 93, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // The generic throws clause on rethrow lets a checked Throwable escape without being
            // declared here; writing throw before the call tells the compiler this path ends.
            throw rethrow(thrown);
        }
    }

    // Decrypts the encoded string at the given index once and caches the result
    private static String a(int i, long l) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Derives the DES key by XORing the caller's long with 0x66 and the same mask loadStrings
        // uses, so the key value passed through a call site selects the decryption key.
        long key = l ^ 0x66L ^ 0x3eae60cd419d0eb1L;
        // Only the first request for index i decrypts. Later requests return the cached text even
        // if they pass a different l, and concurrent first calls may each decrypt and store.
        if (decodedStrings[i] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (11 + 57), (byte) (61 + 8), (byte) (59 + 24),
                        47, (byte) (30 + 37), (byte) (13 + 53), (byte) (59 + 8), (byte) (33 + 14), (byte) (62 + 18),
                        (byte) (65 + 10), (byte) (11 + 56), (byte) (8 + 75), (byte) (6 + 47), (byte) (64 + 16),
                        (byte) (31 + 66), (byte) (73 + 27), 100, (byte) (4 + 101), (byte) (54 + 56), (byte) (94 + 9)},
                        StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (56 + 12), (byte) (12 + 57), 83},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                // If the cipher or key factory cannot be created, a RuntimeException with a
                // decoded message is thrown in place of the original exception.
                throw new RuntimeException(PhraseDecoder.unscramble("\u0475\u0482\u0481\u0444\u0484\u0480\u047b\u0484\u048f\u047e\u044b\u0480\u0486\u0480\u0494\u0450\u07d6\u07e6\u07da\u07cb\u07dd\u07e0\u07e5\u07e6\u07e7\u07f1\u07ee",
                        (byte) 31, 67));
            }
            // Same eight-byte big-endian split as in loadStrings.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int index = 1; index < 8; index++) {
                keyBytes[index] = (byte) (int) (key << index * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The entry is Base64-decoded, decrypted in one doFinal call and read as UTF-8. A
            // wrong key or a damaged entry surfaces as BadPaddingException or
            // IllegalBlockSizeException, both of which this method declares.
            decodedStrings[i] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[i])), StandardCharsets.UTF_8);
        }
        return decodedStrings[i];
    }

    public static String getVersionProperty() {
        return System.getProperty(decodeValue6(propertySeed, keyG));
    }

    // Bootstrap that binds each call site to the string decryptor
    private static Object c(MethodHandles.Lookup lookup, String s, MethodType type) {
        try {
            // Finds a static method of this class by name and by a descriptor decoded here, adapts
            // it with asType to the requested type, and wraps it in a MutableCallSite;
            // CallSiteCache.site then checks the target type. Any failure becomes a
            // RuntimeException naming s and type, with the cause kept.
            return new MutableCallSite(lookup.findStatic(VersionProbe.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(PhraseDecoder.unmask("\u013b\u015d\u015f\u013f\u0163\u0182\u017a\u0190\u017c\u014b\u0189\u017f\u018d\u0187\u0150\u0175\u0197\u0196\u018e\u0194\u018e\u0163",
                    (byte) 74, 66), VersionProbe.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(MessageDecoder.unshift("\u0569\u0576\u0575\u0538\u0578\u0574\u056f\u0578\u0583\u0572\u053f\u0574\u057a\u0574\u0588\u0544\u08ca\u08da\u08ce\u08bf\u08d1\u08d4\u08d9\u08da\u08db\u08e5\u08e2\u055b",
                    (byte) 74, 69) + s + LiteralDecoder.reveal("\u04cd", (byte) 74, 68) + type.toString(),
                    e);
        }
    }

    /**
     * The cast to T is erased, so the original Throwable is thrown unchanged while callers need no
     * throws clause; the RuntimeException return value is never produced.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Each decodeValueN helper owns one cell of CallSiteCache.cells, so its call site is linked on
     * the first call and reused afterwards. A LinkageError raised while linking is cached and
     * rethrown on every later call.
     */
    private static String decodeValue0(int index, long key) {
        // This helper uses cell 0; cell 1 is reserved for the bootstrap handle.
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                // Inside c the name string is used only in the failure message; what the returned
                // target must match is the requested type, (int, long) returning String.
                linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null);
            } catch (LinkageError error) {
                // Storing a null value together with the error makes get throw this same error on
                // every later call.
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to equal the target's: the int and long
            // arguments plus the String cast form (int,long)String, which asType in c produced.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // pass lets whatever the target threw, including checked exceptions from the
            // decryption, escape without wrapping.
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Resolves c as a MethodHandle once and caches it in cell 1. A reflective failure is turned
     * into a matching LinkageError by failure and cached, so every later call rethrows it.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1,
                        MethodHandles.lookup()
                        .findStatic(VersionProbe.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, String, MethodType) returning Object, matching c's signature; findStatic fails if
     * the two differ.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * (int, long) returning String: every decode call site must have this type, and c adapts the
     * method it finds to it.
     */
    private static MethodType decodeType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same lazy linking as decodeValue0, using cell 2.
     */
    private static String decodeValue1(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same lazy linking, using cell 3.
     */
    private static String decodeValue2(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same lazy linking, using cell 4.
     */
    private static String decodeValue3(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same lazy linking, using cell 5.
     */
    private static String decodeValue4(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same lazy linking, using cell 6.
     */
    private static String decodeValue5(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same lazy linking, using cell 7.
     */
    private static String decodeValue6(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    // Holds each linked call site, or the error raised while linking it
    private static final class CallSiteCache {
        /**
         * Eight cells: index 1 holds the bootstrap handle, and indexes 0 and 2 to 7 hold the
         * decode call sites; a null cell means not yet linked.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;

        /**
         * A successful link stores a value with a null error; a failed link stores a null value
         * with the error.
         */
        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            // compareAndSet installs an entry only while the cell is still null, so when threads
            // race the first entry stored wins, and re-reading the cell hands every caller that
            // same entry.
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the cached linkage error each time instead of returning, so a failed link fails
         * the same way on every call.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type); arguments[2] is the requested MethodType.
         * The result must be a CallSite whose target has exactly that type. Error subclasses pass
         * through unchanged, and any other Throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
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
         * Requires a bootstrap that takes at least two parameters, the first a Lookup. It invokes
         * the bootstrap and passes the result through an identity handle of the class in
         * arguments[2], which casts it to that class. Failures follow the same Error or
         * BootstrapMethodError rule as site.
         */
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
         * If the cause is already a LinkageError, it is returned directly. Otherwise
         * IllegalAccessException, NoSuchMethodException and NoSuchFieldException map to their
         * Error counterparts, and anything else becomes IncompatibleClassChangeError.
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
            // The new error's cause is the original's cause when there is one, else the exception
            // itself, so the reflective detail is kept.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The same unchecked rethrow as the outer rethrow; the decode helpers use it so any
         * Throwable from invokeExact escapes unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
