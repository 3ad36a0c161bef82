/*
 * Hands out and closes connections from a Hikari data source, with the messages for its two error
 * paths kept in encrypted form and decrypted only when one of those errors is raised. The static
 * initializer sizes two parallel string tables and fills the encrypted one. An error path calls
 * decryptSiteA or decryptSiteB. These lazily build a call site through the bootstrap d and cache
 * it in LinkageCell. The call site's target is a, which derives a DES key from the per-call long,
 * decrypts the Base64 entry and caches the plaintext by index.
 */
package com.prisarel.chat;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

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
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Owns exactly one HikariDataSource for its whole life, and the constructor is the only place that
 * creates it.
 */
public class ConnectionPool {
    private final HikariDataSource dataSource;

    /**
     * Reversing 0 gives 0 and reversing -1 gives -1, so zero & allBits in close is table index 0.
     */
    private static int zero = Integer.reverse(0);
    private static int allBits = Integer.reverse(-1);
    /**
     * The long key fields are passed as the stringKey argument of a; keyE and keyB are XORed
     * together before use.
     */
    private static long keyA = Long.reverse(7243460837180167558L);
    /**
     * Shift counts are taken mod 32, so both shifts are by 16: 65536 >>> 16 = 1 and 65536 << 16
     * overflows to 0, giving keyD = 1, the index getConnection's message uses.
     */
    private static int keyD = 65536 >>> 112 | 65536 << -112;
    private static long keyE = Long.reverse(3496465947207914886L);
    private static long keyB = Long.reverse(6052837899185946624L);
    /**
     * 214 mod 32 = 22 and -214 mod 32 = 10, so 2^23 >>> 22 = 2 and 2^23 << 10 overflows to 0,
     * giving a table size of 2.
     */
    private static int decodedCount = 8388608 >>> 214 | 8388608 << ~214 + 1;
    /**
     * 126 mod 32 = 30 and -126 mod 32 = 2, so 2^31 >>> 30 = 2 and 2^31 << 2 is 0; & ~0 leaves 2.
     */
    private static int encodedCount = (Integer.MIN_VALUE >>> 126 | Integer.MIN_VALUE << -126) & ~0;

    /**
     * Assigned inside initStrings before the key for the table is derived from it.
     */
    private static long keyC;
    /**
     * Per-index cache of plaintext, where null means the entry has not been decrypted yet;
     * encodedStrings holds the matching Base64 ciphertext.
     */
    private static String[] decodedStrings;
    private static String[] encodedStrings;

    static  {
        // Both tables must exist before initStrings runs, because it writes into encodedStrings
        // directly.
        decodedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];

        initStrings();
    }

    // Decrypts the encoded string at the given index once and caches the result
    private static String a(int encodedIndex, long stringKey) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The per-call key is mixed with two constants, so each caller's long selects the DES key
        // for its entry.
        long value = stringKey ^ 0x2aL ^ 0xe1daf2aaabec9065L;
        byte[] decoded;
        String result;
        // A cached entry skips cipher setup entirely, so repeated errors decrypt their message
        // only once.
        if (decodedStrings[encodedIndex] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (14 + 54), (byte) (41 + 28),
                        (byte) (72 + 11), (byte) (27 + 20), (byte) (61 + 6), (byte) (60 + 6), (byte) (38 + 29),
                        (byte) (20 + 27), (byte) (72 + 8), (byte) (16 + 59), (byte) (18 + 49), (byte) (53 + 30),
                        (byte) (7 + 46), 80, 97, (byte) (82 + 18), (byte) (15 + 85), (byte) (62 + 43), (byte) (109 + 1),
                        (byte) (37 + 66)}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, 83}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(CipherTextDecoder.decode("\u00f0\u00fd\u00fc\u00bf\u00ff\u00fb\u00f6\u00ff\u010a\u00f9\u00c6\u00fb\u0101\u00fb\u010f\u00cb\u0446\u0455\u0459\u0455\u0434\u045b\u0437\u0437\u0461\u0439\u0447",
                        (byte) 7, 65));
            }

            byte[] rawKey = new byte[8];
            // rawKey holds value in big-endian order: byte i is (value << 8i) >>> 56, so byte 0 is
            // the top eight bits and byte 7 the lowest.
            rawKey[0] = (byte) ((int) (value >>> 56));

            for (int i = 1; i < 8; ++i) {
                rawKey[i] = (byte) ((int) (value << (i * 8) >>> 56));
            }

            DESKeySpec spec = new DESKeySpec(rawKey);
            // Mode 2 is Cipher.DECRYPT_MODE, used with an all-zero eight-byte IV.
            cipher.init(2, keyFactory.generateSecret(spec), new IvParameterSpec(new byte[8]));
            decoded = Base64.getDecoder().decode(encodedStrings[encodedIndex]);
            result = new String(cipher.doFinal(decoded), StandardCharsets.UTF_8);
            decodedStrings[encodedIndex] = result;
        }

        return decodedStrings[encodedIndex];
    }

    /**
     * Any failure from Hikari is wrapped in an SQLException whose message comes from table entry
     * 1, and that checked exception escapes undeclared through rethrowUnchecked.
     */
    public Connection getConnection() {
        try {
            try {
                return dataSource.getConnection();
            } catch (Exception e) {
                throw new SQLException(decryptSiteA(keyD, keyE ^ keyB), e);
            }
        } catch (Throwable throwable) {
            // rethrowUnchecked never returns; the throw keyword only satisfies the compiler's flow
            // analysis.
            throw rethrowUnchecked(throwable);
        }
    }

    // Fills the table of encrypted strings
    private static void initStrings() {
        try {
            keyC = 7037939846724165900L;
            long value = keyC ^ 0xe1daf2aaabec9065L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (25 + 43), (byte) (46 + 23),
                    (byte) (61 + 22), (byte) (24 + 23), (byte) (43 + 24), (byte) (41 + 25), (byte) (9 + 58),
                    (byte) (23 + 24), (byte) (16 + 64), (byte) (42 + 33), (byte) (26 + 41), (byte) (30 + 53),
                    (byte) (46 + 7), (byte) (78 + 2), 97, (byte) (6 + 94), (byte) (55 + 45), (byte) (35 + 70), 110,
                    (byte) (17 + 86)}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, 83}, StandardCharsets.UTF_8));
            byte[] rawKey = new byte[8];
            rawKey[0] = (byte)((int)(value >>> 56));

            for(int i = 1; i < 8; ++i) {
                rawKey[i] = (byte)((int)(value << i * 8 >>> 56));
            }

            DESKeySpec spec = new DESKeySpec(rawKey);
            cipher.init(2, keyFactory.generateSecret(spec), new IvParameterSpec(new byte[8]));

            for (int i = 0; i < 1; ++i) {
                switch (i) {
                    case 0:
                        // Both table slots are filled here, matching the size of 2 computed for
                        // encodedCount.
                        encodedStrings[0] = TableStringDecoder.unmask("\u03ed\u0406\u0405\u0428\u03f3\u0434\u0433\u0410\u0432\u03ff\u0431\u0413\u03fe\u0433\u043d\u0445\u043f\u0410\u041d\u0447\u0405\u0407\u0437\u0408\u044c\u042f\u042a\u0450\u0451\u044d\u0442\u0423\u0410\u0431\u044e\u042e\u044c\u045c\u043b\u0448\u0428\u041c\u0418\u0426", (byte) 3, 68);
                        encodedStrings[1] = OffsetStringDecoder.decode("\u00d0\u00be\u00b2\u00db\u00db\u00ef\u00f5\u00e6\u00c1\u00d4\u00d8\u00e7\u00de\u00c5\u00f9\u00d5\u00de\u00c1\u00db\u00e9\u00ef\u0108\u00de\u0113\u00eb\u0108\u0113\u010b\u00ed\u00d2\u00dc\u00cf\u0110\u0100\u0114\u010e\u010e\u00f3\u00ef\u00dd\u00fb\u0104\u00e5\u00fc\u00e0\u0115\u0103\u0123\u012d\u0104\u011e\u00ee\u010b\u012e\u0104\u0121\u0108\u0104\u0134\u0126\u012d\u00f9\u00f5\u0132", (byte) 3, 65);
                        break;
                    case 1:
                        encodedStrings[0] = MaskedStringDecoder.unscramble("\u04ee\u0507\u0506\u0529\u04f4\u0535\u0534\u0511\u0533\u0500\u0532\u0514\u04ff\u0534\u053e\u0546\u0540\u0511\u051e\u0548\u0506\u0508\u0538\u0509\u054d\u0530\u052b\u0551\u0552\u054e\u0543\u0524\u0536\u0529\u052c\u0530\u054a\u054f\u0529\u0516\u0555\u0559\u0532\u0527", (byte) 3, 69);
                        encodedStrings[1] = PackedStringDecoder.unmask("\u0409\u03f7\u03eb\u0414\u0414\u0428\u042e\u041f\u03fa\u040d\u0411\u0420\u0417\u03fe\u0432\u040e\u0417\u03fa\u0414\u0422\u0428\u0441\u0417\u044c\u0424\u0441\u044c\u0444\u0426\u040b\u0415\u0408\u0449\u0439\u044d\u0447\u0447\u042c\u0428\u0416\u0434\u043d\u041e\u0435\u0419\u044e\u043c\u045c\u0466\u043d\u0457\u0427\u0444\u0461\u044a\u046d\u0469\u0445\u0463\u0462\u0461\u046c\u046b\u0433\u046f\u042f\u0453\u0451\u0476\u0475\u0454\u0446\u046e\u043c\u046b\u0446", (byte) 3, 68);
                        break;
                    case 2:
                        encodedStrings[0] = RotatedStringDecoder.unscramble("\u04f5\u0521\u0530\u0537\u04ee\u0513\u0529\u0535\u04f2\u0533\u050a\u0507", (byte) 3, 69);
                        break;
                    case 4:
                        encodedStrings[0] = CipherTextDecoder.unmask("\u0420\u0429\u0408\u040a\u0432\u03fc\u042c\u0430\u03fa\u0419\u03fe\u0400\u0413\u03fc\u0432\u0405\u0419\u043d\u0411\u0435\u043e\u043a\u0411\u0412", (byte) 3, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            // Any failure in cipher setup or decoding propagates out of the static initializer and
            // stops class initialization.
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * A second call fails with an IllegalStateException whose message is table entry 0, rather
     * than closing the pool twice.
     */
    public void close() {
        if (dataSource.isClosed()) {
            throw new IllegalStateException(decryptSiteB(zero & allBits, keyA));
        }
        dataSource.close();
    }

    // Bootstrap that links the decryption call sites to a(int, long)
    private static Object d(MethodHandles.Lookup lookup, String methodName, MethodType mh) {
        try {
            // The found method is adapted with asType to the type the caller asked for, so the
            // MutableCallSite target matches what LinkageCell.site checks.
            return new MutableCallSite(lookup.findStatic(ConnectionPool.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(XorStringDecoder.unmask("\u046d\u048f\u0491\u0471\u0495\u04b4\u04ac\u04c2\u04ae\u047d\u04bb\u04b1\u04bf\u04b9\u0482\u04a7\u04c9\u04c8\u04c0\u04c6\u04c0\u0495", (byte) '0', 68), ConnectionPool.class.getClassLoader())).asType(mh));
        } catch (Exception exception) {
            // The failure message names the requested method and its type, both appended to the
            // decoded prefix.
            throw new RuntimeException(XorStringDecoder.unmask("\u04a8\u04b5\u04b4\u0477\u04b7\u04b3\u04ae\u04b7\u04c2\u04b1\u047e\u04b3\u04b9\u04b3\u04c7\u0483\u07fe\u080d\u0811\u080d\u07ec\u0813\u07ef\u07ef\u0819\u07f1\u07ff\u049a", (byte) '0', 68) + methodName + MaskedStringDecoder.decode("\u0119", (byte) '0', 65) + mh.toString(), exception);
        }
    }

    public ConnectionPool(HikariConfig config) {
        dataSource = new HikariDataSource(config);
    }

    /**
     * T is inferred as RuntimeException at each call site and the cast is erased, so a checked
     * Throwable leaves without being declared.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }

    private static String decryptSiteA(int encodedIndex, long stringKey) {
        // Slot 0 caches this site; the first successful or failed link is reused by every later
        // call.
        LinkageCell c = LinkageCell.cells.get(0);
        if (c == null) {
            try {
                // The bootstrap receives this class's lookup, a name and decryptType(), mirroring
                // how the JVM calls an invokedynamic bootstrap.
                c = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "㾀", decryptType()), null);
            } catch (LinkageError failure) {
                c = LinkageCell.keep(0, null, failure);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String type, which holds because d adapted
            // the target to decryptType().
            return (String) ((CallSite) c.get()).getTarget().invokeExact(encodedIndex, stringKey);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the handle to d, which is shared by both decryption sites.
        LinkageCell c = LinkageCell.cells.get(1);
        if (c == null) {
            try {
                c = LinkageCell.keep(1, MethodHandles.lookup().findStatic(ConnectionPool.class, "d", bootstrapType()), null);
            } catch (ReflectiveOperationException failure) {
                // Reflective failures are turned into the matching LinkageError so the cell can
                // cache and rethrow them the same way.
                c = LinkageCell.keep(1, null, LinkageCell.failure(failure));
            } catch (LinkageError failure) {
                c = LinkageCell.keep(1, null, failure);
            }
        }
        return (MethodHandle) c.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameterClasses =  new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameterClasses);
    }

    private static MethodType decryptType() {
        Class<?>[] parameterClasses =  new Class<?>[]{int.class, long.class};
        return MethodType.methodType(String.class, parameterClasses);
    }

    private static String decryptSiteB(int encodedIndex, long stringKey) {
        // Slot 2 is this site's own cache, separate from site A's slot 0, even though both link
        // through the same bootstrap.
        LinkageCell c = LinkageCell.cells.get(2);
        if (c == null) {
            try {
                c = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "㾀", decryptType()), null);
            } catch (LinkageError failure) {
                c = LinkageCell.keep(2, null, failure);
            }
        }
        try {
            return (String) ((CallSite) c.get()).getTarget().invokeExact(encodedIndex, stringKey);
        } catch (Throwable thrown) {
            throw LinkageCell.pass(thrown);
        }
    }

    // Holds a lazily linked call site or the error raised while linking it
    private static final class LinkageCell {
        /**
         * Three slots: 0 for site A, 1 for the bootstrap handle, 2 for site B.
         */
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkageCell keep(int index, Object value, LinkageError error) {
            // compareAndSet only stores into an empty slot, so when threads race the first cell
            // wins and every caller gets that stored cell back.
            cells.compareAndSet(index, null, new LinkageCell(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                // A cached linkage failure is rethrown on each use, so a site that failed to link
                // keeps failing the same way.
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle mh, Object... args) {
            try {
                Object call = mh.invokeWithArguments(args);
                if (!(call instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the requested MethodType; a call site whose target type differs is
                // rejected.
                if (!((CallSite) call).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return call;
            } catch (Error t) {
                throw t;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle mh, Object... args) {
            try {
                // A bootstrap needs at least a Lookup first parameter and a name, otherwise it is
                // rejected before being invoked.
                if (mh.type().parameterCount() < 2 || mh.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Passing the result through identity of args[2] casts it to the requested class
                // and fails if it does not fit.
                return MethodHandles.identity((Class<?>) args[2]).invoke(mh.invokeWithArguments(args));
            } catch (Error t) {
                throw t;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException failure) {
            // A LinkageError cause is returned as-is; otherwise the error type follows the
            // exception type, with IncompatibleClassChangeError as the fallback.
            if (failure.getCause() instanceof LinkageError) {
                return (LinkageError) failure.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(failure.getMessage());
            if (failure instanceof IllegalAccessException){
                error = new IllegalAccessError(failure.getMessage());
            }
            if (failure instanceof NoSuchMethodException){
                error = new NoSuchMethodError(failure.getMessage());
            }
            if (failure instanceof NoSuchFieldException){
                error = new NoSuchFieldError(failure.getMessage());
            }
            error.initCause(failure.getCause() == null ? failure : failure.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    public HikariDataSource getDataSource() {
        return dataSource;
    }
}
