package com.prisarel.chat;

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

/**
 * Holds six constants that are decrypted once, during class initialization, and exposed as public
 * final fields.
 */
public class StringTableHolder {

    private static String[] encodedTable;
    private static String[] decodedCache;
    private static long cipherKey;
    private static int tableSize;
    /**
     * Integer.reverse(0x60000000) is 6, so the cache has one slot per table entry.
     */
    private static int cacheSize = Integer.reverse(1610612736);

    // table index and key of each decoded constant
    private static int decodedDIndex;
    private static long decodedDKey;
    private static int decodedCIndex;
    private static long decodedCKey;
    private static long decodedCKeyMask;
    private static int decodedHIndex;
    private static long decodedHKey;
    private static long decodedHKeyMask;
    private static int decodedGIndex;
    private static long decodedGKey;
    private static int decodedEIndex;
    private static long decodedEKey;
    private static long decodedEKeyMask;
    private static int decodedFIndex;
    private static long decodedFKey;
    private static long decodedFKeyMask;

    public static final String decodedD;
    public static final String decodedC;
    public static final String decodedH;
    public static final String decodedG;
    public static final String decodedE;
    public static final String decodedF;

    static {
        // Shift counts are taken mod 32. 160 mod 32 and -160 mod 32 are both 0, so this is 6 | 6 =
        // 6, the number of entries written in case 0 below.
        tableSize = (6 >>> 160 | 6 << ~160 + 1) & ~0;
        decodedDIndex = Integer.reverse(0);
        decodedDKey = Long.reverse(3780179607647394089L);
        decodedCIndex = Integer.reverse(Integer.MIN_VALUE);
        decodedCKey = Long.reverse(465530281902709033L);
        decodedCKeyMask = Long.reverse(3602879701896396800L);
        // 208 mod 32 is 16, so 2^17 >>> 16 = 2, while 2^17 << 16 overflows to 0. The index is 2.
        decodedHIndex = 131072 >>> 208 | 131072 << -208;
        decodedHKey = Long.reverse(465530281902709033L);
        decodedHKeyMask = Long.reverse(3602879701896396800L);
        decodedGIndex = Integer.reverse(-1073741824);
        decodedGKey = Long.reverse(3780179607647394089L);
        // 178 mod 32 is 18, giving 2^20 >>> 18 = 4, and the left shift by 14 overflows to 0. The
        // index is 4. Indices 0 to 5 each appear once, so each constant has its own cache slot.
        decodedEIndex = (1048576 >>> 178 | 1048576 << -178) & ~0;
        decodedEKey = Long.reverse(465530281902709033L);
        decodedEKeyMask = Long.reverse(3602879701896396800L);
        decodedFIndex = Integer.reverse(-1610612736);
        decodedFKey = Long.reverse(465530281902709033L);
        decodedFKeyMask = Long.reverse(3602879701896396800L);
        // Both arrays must exist before initTables fills the table and before the decode calls
        // read the cache. Moving these lines below either step would throw a NullPointerException
        // during class initialization.
        decodedCache = new String[cacheSize];
        encodedTable = new String[tableSize];
        initTables();
        // These run in static-initializer order. Each call links a call site through the bootstrap
        // c, which lands in a(index, key).
        decodedD = decodeD(decodedDIndex, decodedDKey);
        decodedC = decodeC(decodedCIndex, decodedCKey ^ decodedCKeyMask);
        decodedH = decodeH(decodedHIndex, decodedHKey ^ decodedHKeyMask);
        decodedG = decodeG(decodedGIndex, decodedGKey);
        decodedE = decodeE(decodedEIndex, decodedEKey ^ decodedEKeyMask);
        decodedF = decodeF(decodedFIndex, decodedFKey ^ decodedFKeyMask);
    }

    // Bootstrap that links every call site to a(int, long)
    private static Object c(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(StringTableHolder.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoderEHelper.decode("\u0485\u04a7\u04a9\u0489\u04ad\u04cc\u04c4\u04da\u04c6\u0495\u04d3\u04c9\u04d7\u04d1\u049a\u04bf\u04e1\u04e0\u04d8\u04de\u04d8\u04ad", (byte) 56, 68), StringTableHolder.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(ErrorMessageDecoder.decode("\u0152\u015f\u015e\u0121\u0161\u015d\u0158\u0161\u016c\u015b\u0128\u015d\u0163\u015d\u0171\u012d\u04b2\u04c0\u04b6\u04c7\u04a9\u049f\u04be\u04bf\u04be\u04c0\u04cb\u0144", (byte) 56, 66) + name + StringCipherHelper.decode("\u0497", (byte) 56, 68) + type.toString(), e);
        }
    }

    // Decrypts the table entry at index once and caches it
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is combined with two fixed masks. The result, not the argument, becomes
        // the cipher key.
        key = key ^ 0x4cL ^ 0x5d21c65a413617e3L;
        if (decodedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (51 + 17), (byte) (8 + 61), (byte) (52 + 31),
                        (byte) (24 + 23), (byte) (22 + 45), (byte) (4 + 62), (byte) (64 + 3), (byte) (9 + 38),
                        (byte) (50 + 30), 75, (byte) (44 + 23), (byte) (37 + 46), 53, (byte) (6 + 74), (byte) (55 + 42),
                        (byte) (2 + 98), (byte) (78 + 22), (byte) (90 + 15), (byte) (81 + 29), (byte) (79 + 24)},
                        StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (10 + 59), (byte) (22 + 61)}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ErrorMessageDecoder.decodeText("\u0565\u0572\u0571\u0534\u0574\u0570\u056b\u0574\u057f\u056e\u053b\u0570\u0576\u0570\u0584\u0540\u08c5\u08d3\u08c9\u08da\u08bc\u08b2\u08d1\u08d2\u08d1\u08d3\u08de", (byte) 111, 68));
            }
            // Splits the long into 8 bytes, most significant first. For example,
            // 0x0102030405060708 becomes {1,2,3,4,5,6,7,8}. Shifting left, then unsigned-right by
            // 56, isolates byte i.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((key << (i * 8)) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)),  new IvParameterSpec(new byte[8]));
            // Input is the Base64 text of the table entry. Malformed Base64 throws
            // IllegalArgumentException, and a wrong key or bad padding surfaces as
            // BadPaddingException.
            decodedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedTable[index])), StandardCharsets.UTF_8);
        }
        return decodedCache[index];
    }

    /**
     * Fills encodedTable and must run before any decode. The key is built the same way as in a,
     * but without the 0x4c mask.
     */
    private static void initTables() {
        try {
            cipherKey = -7738873882456117664L;
            long key = cipherKey ^ 0x5d21c65a413617e3L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (62 + 6), (byte) (56 + 13),
                    (byte) (80 + 3), (byte) (14 + 33), (byte) (23 + 44), (byte) (20 + 46), (byte) (4 + 63),
                    (byte) (32 + 15), (byte) (50 + 30), (byte) (63 + 12), (byte) (42 + 25), (byte) (67 + 16),
                    (byte) (31 + 22), 80, (byte) (66 + 31), 100, (byte) (66 + 34), (byte) (78 + 27), (byte) (102 + 8),
                    (byte) (22 + 81)}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (28 + 41), 83}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((key << (i * 8)) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With length 1, only i = 0 is visited, so case 0 alone determines the table contents.
            int length = 1;
            for (int i = 0; i < length; ++i) {
                switch (i) {
                    case 0:
                        encodedTable[0] = PayloadDecoder.decode("\u00e8\u00e3\u00fa\u00cf\u00eb\u00cc\u00f1\u010d\u00e1\u0119\u00d9\u00df",
                                (byte) 12, 66);
                        encodedTable[1] = EncodedTextDecoder.decode("\u00c2\u0104\u00e7\u00e1\u0100\u00d0\u00cc\u00d7\u010c\u010e\u00fa\u00df",
                                (byte) 12, 65);
                        encodedTable[2] = MaskedTextDecoder.decode("\u052c\u0515\u0533\u051f\u051d\u0516\u04ff\u0538\u053c\u0546\u0546\u0534\u0543\u0507\u052b\u050f\u0510\u0549\u053d\u0549\u0552\u0544\u051b\u051c",
                                (byte) 12, 69);
                        encodedTable[3] = ShiftedTextDecoder.decode("\u0424\u044d\u0442\u0449\u0442\u042c\u044c\u0435\u0429\u043a\u0434\u0421",
                                (byte) 12, 67);
                        encodedTable[4] = ScrambledTextDecoder.decode("\u0410\u042e\u0449\u0456\u042a\u040f\u044c\u0431\u0439\u042f\u042a\u044f\u0433\u0429\u041d\u041f\u0430\u045b\u041f\u0425\u0426\u043f\u042c\u042d",
                                (byte) 12, 67);
                        encodedTable[5] = HiddenTextDecoder.decode("\u0404\u0446\u0429\u0423\u0442\u0412\u040e\u0419\u044e\u0450\u043c\u0421",
                                (byte) 12, 67);
                        break;
                    case 1:
                        encodedTable[0] = PackedTextDecoder.decode("\u00d9\u00ca\u00e0\u00ec\u0108\u0102\u00f4\u00e4\u0106\u0119\u00fb\u00d4\u00ea\u00d9\u00db\u010d\u0110\u00ff\u011a\u010e\u00f1\u0113\u00ea\u00eb",
                                (byte) 12, 66);
                        encodedTable[1] = SealedTextDecoder.decode("\u0110\u0112\u00e0\u0105\u0114\u00ed\u010b\u00ee\u00d7\u00ee\u011a\u0108\u0111\u011b\u0108\u010d\u00db\u011f\u00fc\u0118\u00e3\u00fd\u00ea\u00eb",
                                (byte) 12, 66);
                        encodedTable[2] = WrappedTextDecoder.decode("\u043d\u0426\u0444\u0430\u042e\u0427\u0410\u0449\u044d\u0457\u0456\u040f\u0428\u045d\u0456\u043c\u0460\u044c\u045f\u0437\u0444\u0455\u042c\u042d",
                                (byte) 12, 67);
                        encodedTable[3] = ObscuredTextDecoder.decode("\u00ca\u00cc\u0110\u00fd\u00cf\u00de\u00ce\u00f0\u0110\u0113\u00ea\u00df",
                                (byte) 12, 65);
                        encodedTable[4] = ErrorMessageDecoder.decode("\u00ce\u00ec\u0107\u0114\u00e8\u00cd\u010a\u00ef\u00f7\u00ed\u00e9\u0117\u00f6\u00ea\u011c\u00f7\u010e\u0122\u011d\u00f4\u00d6\u0123\u00ea\u00eb",
                                (byte) 12, 66);
                        encodedTable[5] = TableEntryDecoder.decode("\u00cc\u00e4\u0104\u00f3\u00e3\u00f1\u00d4\u00f4\u00cf\u00d4\u00ef\u011b\u0112\u010e\u0108\u00de\u010c\u00f0\u010d\u010f\u011a\u0113\u00ea\u00eb",
                                (byte) 12, 66);
                        break;
                    case 2:
                        encodedTable[0] = TableEntryDecoder.decodeText("\u0511\u0517\u0522\u0543\u0517\u0530\u0503\u053e\u0528\u0537\u052a\u0502\u054b\u0545\u0547\u0530\u0540\u050f\u0511\u050a\u0512\u0531\u0533\u0517\u0548\u0537\u0550\u0512\u052c\u0516\u054a\u054d",
                                (byte) 12, 70);
                        break;
                    case 4:
                        encodedTable[0] = CipherTextDecoder.decode("\u04f8\u0518\u0540\u050f\u04fb\u051d\u0517\u0526\u0507\u0536\u0544\u0534\u0516\u0507\u050b\u054f\u0546\u0511\u0544\u0527\u0556\u0537\u0538\u0518\u0546\u054a\u052d\u0513\u052d\u052e\u0560\u054c",
                                (byte) 12, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            // Any failure, checked or not, propagates unchanged out of the static initializer,
            // where the JVM reports it as ExceptionInInitializerError.
            throw rethrow(throwable);
        }
    }

    /**
     * Casting to an unchecked type parameter lets a checked Throwable escape without being
     * declared or wrapped. The return type only allows callers to write "throw rethrow(t)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Each decodeX method owns one slot in CallSites.cells. It links on first use and then reuses
     * the stored site, or rethrows the stored linkage error on every call.
     */
    private static String decodeD(int arg1, long arg2) {
        int id = 0;
        CallSites linked = CallSites.cells.get(id);
        if (linked == null) {
            try {
                // The name string is passed only to the bootstrap, which uses it in its error
                // message.
                linked = CallSites.register(id, CallSites.site(decoderBootstrap(), MethodHandles.lookup(), "\u3e80", decoderSignature()), null);
            } catch (LinkageError error) {
                linked = CallSites.register(id, null, error);
            }
        }
        try {
            // invokeExact requires the static types to be exactly (int, long)String. This matches
            // decoderSignature, which site() has already checked.
            return (String) ((CallSite) linked.resolve()).getTarget().invokeExact(arg1, arg2);
        } catch (Throwable e) {
            throw CallSites.checked(e);
        }
    }

    /**
     * Caches the handle to bootstrap c in slot 1. A ReflectiveOperationException is converted into
     * the matching LinkageError so that it is cached and rethrown like the JVM would.
     */
    private static MethodHandle decoderBootstrap() {
        int id = 1;
        CallSites linked = CallSites.cells.get(id);
        if (linked == null) {
            try {
                linked = CallSites.register(id, MethodHandles.lookup().findStatic(StringTableHolder.class, "c", bootstrapSignature()), null);
            } catch (ReflectiveOperationException roe) {
                linked = CallSites.register(id, null, CallSites.failure(roe));
            } catch (LinkageError e) {
                linked = CallSites.register(id, null, e);
            }
        }
        return (MethodHandle) linked.resolve();
    }

    /**
     * This must match c's declared parameters exactly, or findStatic fails with
     * NoSuchMethodException.
     */
    private static MethodType bootstrapSignature() {
        Class<?>[] types = new Class<?>[3];
        types[0] = MethodHandles.Lookup.class;
        types[1] = String.class;
        types[2] = MethodType.class;
        return MethodType.methodType(Object.class, types);
    }

    private static MethodType decoderSignature() {
        Class<?>[] types = {int.class, long.class};
        return MethodType.methodType(String.class, types);
    }

    private static String decodeC(int index, long key) {
        int id = 2;
        CallSites linked = CallSites.cells.get(id);
        if (linked == null) {
            try {
                linked = CallSites.register(id, CallSites.site(decoderBootstrap(), MethodHandles.lookup(), "\u3e83", decoderSignature()), null);
            } catch (LinkageError error) {
                linked = CallSites.register(id, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.resolve()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSites.checked(e);
        }
    }

    private static String decodeH(int index, long key) {
        int id = 3;
        CallSites linked = CallSites.cells.get(id);
        if (linked == null) {
            try {
                linked = CallSites.register(id, CallSites.site(decoderBootstrap(), MethodHandles.lookup(), "\u3e86", decoderSignature()), null);
            } catch (LinkageError error) {
                linked = CallSites.register(id, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.resolve()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSites.checked(e);
        }
    }

    private static String decodeG(int index, long key) {
        int id = 4;
        CallSites linked = CallSites.cells.get(id);
        if (linked == null) {
            try {
                linked = CallSites.register(id, CallSites.site(decoderBootstrap(), MethodHandles.lookup(), "\u3e89", decoderSignature()), null);
            } catch (LinkageError error) {
                linked = CallSites.register(id, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.resolve()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSites.checked(e);
        }
    }

    private static String decodeE(int index, long key) {
        int id = 5;
        CallSites linked = CallSites.cells.get(id);
        if (linked == null) {
            try {
                linked = CallSites.register(id, CallSites.site(decoderBootstrap(), MethodHandles.lookup(), "\u3e8c", decoderSignature()), null);
            } catch (LinkageError error) {
                linked = CallSites.register(id, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.resolve()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSites.checked(e);
        }
    }

    private static String decodeF(int index, long key) {
        int id = 6;
        CallSites linked = CallSites.cells.get(id);
        if (linked == null) {
            try {
                linked = CallSites.register(id, CallSites.site(decoderBootstrap(), MethodHandles.lookup(), "\u3e8f", decoderSignature()), null);
            } catch (LinkageError error) {
                linked = CallSites.register(id, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.resolve()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSites.checked(e);
        }
    }

    /**
     * Emulates the JVM's per-call-site linkage. Each cell holds either a linked object or the
     * error from the first attempt, and both are permanent.
     */
    private static final class CallSites {
        /**
         * Seven cells, for ids 0 through 6. An id of 7 or higher throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<CallSites> cells = new AtomicReferenceArray<>(7);
        final Object site;
        final LinkageError error;

        CallSites(Object site, LinkageError error) {
            this.site = site;
            this.error = error;
        }

        /**
         * The first registration wins. A thread that loses the race gets the winner's record, so
         * every caller of a cell sees the same site or the same error.
         */
        static CallSites register(int cell, Object site, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSites(site, error));
            return cells.get(cell);
        }

        Object resolve() {
            if (error != null) {
                throw error;
            }
            return site;
        }

        /**
         * The argument order is (lookup, name, type). arguments[2] must be the expected
         * MethodType, and a site whose target type differs is rejected with
         * WrongMethodTypeException.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup. The identity handle on
         * arguments[2] casts the produced value to the requested class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap
                        .invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A LinkageError cause is returned as is. Otherwise the most specific error type wins:
         * IllegalAccessError, NoSuchMethodError, or NoSuchFieldError. IncompatibleClassChangeError
         * is the fallback.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            // The cause is the original exception's cause when it has one, and the exception
            // itself otherwise.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException checked(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

}
