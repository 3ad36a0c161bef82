/*
 * Appends two-entry JSON objects to a JSONArray, one object per key/value pair, for string arrays,
 * doubles, booleans and nullable strings. The two entry names each object uses are not literals:
 * each put method asks one of eight linkedDecode methods for them by table index. Each of those
 * methods links, once, a MutableCallSite whose target is the static decoder a. That decoder
 * decrypts a Base64 entry of encodedStrings with a DES key derived from the long it is passed, and
 * caches the plaintext in decodedStrings. The static block must size and fill both tables before
 * any put method runs, and CallSiteCache shares linked handles and link failures across all
 * threads.
 */
package com.prisarel.chat;

import org.json.JSONArray;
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class JsonFields {

    /**
     * Both counts are set to 8 in the static block before the arrays are allocated, so valid table
     * indices are 0 to 7; any other index reaching a fails with ArrayIndexOutOfBoundsException.
     */
    private static int encodedCount, decodedCount;
    /**
     * encodedStrings holds Base64 ciphertext per index; decodedStrings holds the matching
     * plaintext, left null until a first decrypts that index.
     */
    private static String[] encodedStrings, decodedStrings;
    private static long stringSeed;


    /**
     * Allocates both tables and fills encodedStrings; it also builds and initialises a decrypting
     * cipher, but that cipher lives only in this method, and a later creates its own.
     */
    private static void initEncodedStrings() {
        encodedStrings = new String[encodedCount];
        decodedStrings = new String[decodedCount];
        try {
            stringSeed = 2270973424870362553L;
            long seedKey = stringSeed ^ 0x12460d01ae29917aL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{68, (byte) (51 + 18), (byte) (65 + 18),
                    (byte) (4 + 43), (byte) (20 + 47), (byte) (29 + 37), (byte) (40 + 27), (byte) (10 + 37),
                    (byte) (43 + 37), (byte) (9 + 66), (byte) (44 + 23), (byte) (75 + 8), (byte) (7 + 46),
                    (byte) (74 + 6), (byte) (7 + 90), (byte) (13 + 87), (byte) (78 + 22), (byte) (56 + 49), 110,
                    (byte) (62 + 41)}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (25 + 43), 69, 83},
                    StandardCharsets.UTF_8));
            // The key bytes are the long in big-endian order: for 0x0102030405060708, byte 0 is
            // 0x01 from the top shift, and byte 3 is 0x04, reached by shifting left 24 bits and
            // then unsigned-right 56 bits.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (seedKey >>> 56);
            for (int byteIndex = 1; byteIndex < 8; byteIndex++) {
                keyBytes[byteIndex] = (byte) (int) (seedKey << byteIndex * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes, the same one a uses, so
            // both paths share one key schedule for the same long.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With rounds fixed at 1, the loop body runs once, with round 0, so the case 0
            // assignments are the ones that fill encodedStrings.
            int rounds = 1;
            for (int round = 0; round < rounds; round++) {
                switch (round) {
                    case 0:
                        encodedStrings[0] = TextCodec.reveal("\u0554\u052f\u0546\u0541\u0544\u0545\u0517\u055c\u051b\u054d\u0540\u0525",
                                (byte) 33, 70);
                        encodedStrings[1] = AlderStrings.reveal("\u052f\u050d\u0544\u0534\u0525\u0531\u052f\u051b\u053d\u0528\u0552\u0525",
                                (byte) 33, 70);
                        encodedStrings[2] = StringMask.decode("\u0138\u0113\u012a\u0125\u0128\u0129\u00fb\u0140\u00ff\u0131\u0124\u0109",
                                (byte) 33, 65);
                        encodedStrings[3] = StringVault.decode("\u0113\u00f1\u0128\u0118\u0109\u0115\u0113\u00ff\u0121\u010c\u0136\u0109",
                                (byte) 33, 65);
                        encodedStrings[4] = TextVault.deobfuscate("\u0554\u052f\u0546\u0541\u0544\u0545\u0517\u055c\u051b\u054d\u0540\u0525",
                                (byte) 33, 69);
                        encodedStrings[5] = CipherText.reveal("\u052f\u050d\u0544\u0534\u0525\u0531\u052f\u051b\u053d\u0528\u0552\u0525",
                                (byte) 33, 70);
                        encodedStrings[6] = TextMask.reveal("\u0554\u052f\u0546\u0541\u0544\u0545\u0517\u055c\u051b\u054d\u0540\u0525",
                                (byte) 33, 70);
                        encodedStrings[7] = StringScrambler.unscramble("\u046a\u0448\u047f\u046f\u0460\u046c\u046a\u0456\u0478\u0463\u048d\u0460",
                                (byte) 33, 68);
                        break;
                    case 1:
                        encodedStrings[0] = TextScrambler.decrypt("\u0102\u0128\u012d\u011e\u013b\u0130\u0130\u0114\u011d\u0101\u0103\u0109",
                                (byte) 33, 66);
                        encodedStrings[1] = StringMask.deobfuscate("\u0536\u0544\u0530\u0530\u0533\u055b\u054f\u0527\u0546\u0549\u0552\u0525",
                                (byte) 33, 69);
                        encodedStrings[2] = TextCodec.unscramble("\u0468\u044a\u048e\u045c\u0465\u0467\u0495\u0466\u0453\u0492\u0485\u0460",
                                (byte) 33, 68);
                        encodedStrings[3] = StringShuffler.reveal("\u0528\u0510\u0518\u0532\u0550\u0536\u0545\u0555\u0514\u055b\u0556\u0525",
                                (byte) 33, 70);
                        encodedStrings[4] = TextShuffler.unmask("\u0466\u0462\u046f\u045e\u0474\u0450\u0491\u0477\u0456\u0489\u046f\u0460",
                                (byte) 33, 67);
                        encodedStrings[5] = TextScrambler.reveal("\u0541\u052f\u054d\u0517\u0558\u0526\u0550\u055e\u0549\u0540\u054e\u0530\u055f\u055e\u0544\u0522\u0520\u0539\u0566\u0544\u0524\u0543\u0530\u0531",
                                (byte) 33, 70);
                        encodedStrings[6] = StringObfuscator.unmask("\u044b\u0489\u0468\u047f\u044c\u048f\u0450\u0482\u0493\u0472\u0491\u0460",
                                (byte) 33, 67);
                        encodedStrings[7] = StringScrambler.deobfuscate("\u0535\u0515\u0557\u0513\u0510\u054d\u0533\u053c\u053e\u0527\u0517\u0562\u0540\u051e\u054f\u0517\u0551\u0535\u0532\u0522\u0567\u0569\u0530\u0531",
                                (byte) 33, 69);
                        break;
                    case 2:
                        encodedStrings[0] = TextObfuscator.decrypt("\u0123\u0105\u00f6\u00f3\u0138\u012d\u00f9\u0129\u013a\u012d\u0145\u0141\u0113\u0130\u0119\u0109\u011b\u0146\u012b\u0141\u0109\u0101\u010d\u010a\u0125\u013e\u0152\u0121\u0136\u0126\u0132\u0150",
                                (byte) 33, 66);
                        break;
                    case 4:
                        encodedStrings[0] = LabelDecoder.deobfuscate("\u050f\u0532\u054f\u0526\u0513\u055b\u0549\u054e\u055e\u054e\u0556\u0525",
                                (byte) 33, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Any failure, checked or not, leaves the static initialiser unchanged through
            // rethrow; the class then fails to initialise, and every later use of it raises
            // NoClassDefFoundError.
            throw rethrow(thrown);
        }
    }

    // Looked up by name from the call-site bootstrap c
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is folded with two constants into the DES key long; the eight-byte
        // split below matches the one in initEncodedStrings.
        long cipherKey = key ^ 0x58L ^ 0x12460d01ae29917aL;
        // Plaintext is computed once per index and reused; a second call with the same index
        // returns the cached string without looking at key again.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (27 + 41), (byte) (16 + 53),
                        (byte) (34 + 49), (byte) (7 + 40), (byte) (26 + 41), (byte) (39 + 27), 67, (byte) (5 + 42),
                        (byte) (52 + 28), (byte) (31 + 44), (byte) (24 + 43), (byte) (27 + 56), (byte) (32 + 21),
                        (byte) (48 + 32), 97, (byte) (4 + 96), (byte) (57 + 43), (byte) (40 + 65), (byte) (102 + 8),
                        (byte) (55 + 48)}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (63 + 6), 83},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Cipher or key factory lookup failures are wrapped as unchecked, so a caller only
                // ever sees RuntimeException here, never the provider's checked exception.
                throw new RuntimeException(StringCloak.decode("\u017a\u0187\u0186\u0149\u0189\u0185\u0180\u0189\u0194\u0183\u0150\u0185\u018b\u0185\u0199\u0155\u04e0\u04e0\u04cc\u04ee\u04bf\u04e3\u04c0\u04f7\u04e5\u04ee\u04f2\u04e4",
                        (byte) 76, 65));
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) ((int) (cipherKey >>> 56));
            for (int byteIndex = 1; byteIndex < 8; ++byteIndex) {
                keyBytes[byteIndex] = (byte) ((int) (cipherKey << byteIndex * 8 >>> 56));
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64-decoded, decrypted, then read as UTF-8; a wrong key
            // normally surfaces as BadPaddingException from doFinal, which a declares and lets
            // escape.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }

        return decodedStrings[index];
    }

    static {
        // Counts must be set before initEncodedStrings, since it allocates the arrays from them;
        // reordering these lines would create zero-length tables.
        encodedCount = 8;
        decodedCount = 8;
        initEncodedStrings();
    }

    /**
     * Writes the key under the name at index 6 and the array under index 7, then appends the
     * object, so each call adds exactly one element to jsonArray.
     */
    public static void putStringArray(JSONArray jsonArray, String key, String[] value) {
        JSONObject obj = new JSONObject();
        obj.put(linkedDecode0(6, Long.reverse(-7084157969579367944L) ^ Long.reverse(1873497444986126336L)), key);
        obj.put(linkedDecode1(7, Long.reverse(-7084157969579367944L) ^ Long.reverse(1873497444986126336L)), value);
        jsonArray.put(obj);
    }

    /**
     * Uses table indices 4 and 5 for the key and value entry names; the value is stored as a JSON
     * number.
     */
    public static void putDouble(JSONArray jsonArray, String key, double value) {
        JSONObject obj = new JSONObject();
        obj.put(linkedDecode2(4, Long.reverse(-8669425038413782536L)), key);
        obj.put(linkedDecode3(5, Long.reverse(-7084157969579367944L) ^ Long.reverse(1873497444986126336L)), value);
        jsonArray.put(obj);
    }

    /**
     * Uses table indices 2 and 3 for the key and value entry names.
     */
    public static void putBoolean(JSONArray jsonArray, String key, boolean value) {
        JSONObject obj = new JSONObject();
        obj.put(linkedDecode4(2, Long.reverse(-7084157969579367944L) ^ Long.reverse(1873497444986126336L)), key);
        obj.put(linkedDecode5(3, Long.reverse(-7084157969579367944L) ^ Long.reverse(1873497444986126336L)), value);
        jsonArray.put(obj);
    }

    /**
     * Uses table indices 0 and 1 for the entry names; the value may be null.
     */
    public static void putNullableString(JSONArray jsonArray, String key, @Nullable String value) {
        JSONObject obj = new JSONObject();
        obj.put(linkedDecode6(0, Long.reverse(-8669425038413782536L)), key);
        // org.json's put removes the key when given null, so null is mapped to JSONObject.NULL to
        // keep the value entry present and serialised as JSON null.
        obj.put(linkedDecode7(1, Long.reverse(-8669425038413782536L)), value != null ? value : JSONObject.NULL);
        jsonArray.put(obj);
    }

    /**
     * Builds (int, long)String, the exact type every linkedDecode call invokes with; site rejects
     * a call site whose target differs from it.
     */
    private static MethodType decodeType() {
        Class<?>[] parameters = new Class[2];
        parameters[0] = int.class;
        parameters[1] = long.class;
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 0 caches the handle to bootstrap c; the first caller creates it and later callers reuse
     * it, including a cached link error.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(0, MethodHandles.lookup().findStatic(JsonFields.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are turned into the matching LinkageError by failure,
                // so they are cached and rethrown like other link errors.
                linked = CallSiteCache.keep(0, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(0, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    // Bootstrap for the decode call sites; binds each one to the static method a
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Finds a static method of this class by a name and a method descriptor string
            // resolved through this class's loader, then asType adapts it to the requested call
            // site type; a lookup or adaptation failure becomes a RuntimeException whose message
            // includes the requested name and type.
            MethodHandle handle = lookup.findStatic(JsonFields.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringScrambler.decode("\u0147\u0169\u016b\u014b\u016f\u018e\u0186\u019c\u0188\u0157\u0195\u018b\u0199\u0193\u015c\u0181\u01a3\u01a2\u019a\u01a0\u019a\u016f",
                    (byte) 80, 65), JsonFields.class.getClassLoader()));
            // A MutableCallSite is returned so site can read its target and check that it matches
            // the expected type exactly.
            return new MutableCallSite(handle.asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringShuffler.unscramble("\u0508\u0515\u0514\u04d7\u0517\u0513\u050e\u0517\u0522\u0511\u04de\u0513\u0519\u0513\u0527\u04e3\u086e\u086e\u085a\u087c\u084d\u0871\u084e\u0885\u0873\u087c\u0880\u0872\u04fb",
                    (byte) 80, 68) + name + TextCloak.unmask("\u04df", (byte) 80, 67) + type.toString(), e);
        }
    }

    /**
     * Builds the (Lookup, String, MethodType)Object type under which bootstrapHandle looks up c.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class[3];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = String.class;
        parameters[2] = MethodType.class;
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Throws t unchanged: the cast to T is unchecked after erasure, so checked exceptions pass
     * without being declared or wrapped; the declared return type only lets callers write throw
     * rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Each linkedDecode method owns one cache cell (1 to 8) and otherwise matches the others: link
     * once through bootstrap c, then invoke the call site target with the given index and key.
     */
    private static String linkedDecode0(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                // site calls c with this class's lookup, a name and decodeType; if linking throws
                // a LinkageError, that error is stored in the cell instead, so every later call
                // fails the same way without retrying.
                linked = CallSiteCache.keep(1, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }

        try {
            // invokeExact needs the target type to equal (int, long)String exactly, which the
            // String cast and the int and long arguments give; exceptions thrown by a pass through
            // pass unwrapped.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String linkedDecode1(int index, long key) {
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

    private static String linkedDecode2(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null);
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

    private static String linkedDecode3(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decodeType()), null);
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

    private static String linkedDecode4(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null);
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

    private static String linkedDecode5(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decodeType()), null);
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

    private static String linkedDecode6(int index, long key) {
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

    private static String linkedDecode7(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(8, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Holds either a linked value or the LinkageError that linking produced; get returns the first
     * or throws the second.
     */
    private static final class CallSiteCache {
        /**
         * Nine cells: index 0 for the bootstrap handle, indices 1 to 8 for the call sites of
         * linkedDecode0 to linkedDecode7.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(9);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only succeeds while the cell is empty, so when threads race, the first
         * stored entry wins; each caller gets that entry back, not necessarily the one it built.
         */
        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown again on every call, so a link failure is permanent for the
         * life of the class.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * arguments are passed in order to the bootstrap, so arguments[2] is the requested
         * MethodType and the returned call site's target must match it.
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
         * Accepts only bootstrap handles with at least two parameters whose first is Lookup; the
         * result goes through MethodHandles.identity of the class in arguments[2], which casts it
         * to that class and fails with ClassCastException if it does not fit.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    Object made = bootstrap.invokeWithArguments(arguments);
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(made);
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError cause is returned as it is; otherwise the exception type picks the error:
         * IllegalAccessException gives IllegalAccessError, NoSuchMethodException gives
         * NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, and any other type gives
         * IncompatibleClassChangeError.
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

            // The new error's cause is the original cause when present, else the reflective
            // exception itself, so the reason is not lost.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as rethrow: thrown leaves unchanged, and the RuntimeException
         * return type lets linkedDecode methods write throw pass(...).
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
