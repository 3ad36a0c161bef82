/*
 * Wraps a HikariDataSource behind close and getConnection, and holds a table of Base64 text
 * encrypted with DES that is decrypted into a cache on demand. The static initializer sizes both
 * tables and fills the encrypted one. The close and connection error messages come through
 * resolveClosedMessage and resolveConnectionMessage. These invoke a lazily linked CallSite whose
 * target d looks up at run time. The Linkage cells cache each linked object or its linkage failure
 * so it is resolved at most once. Checked exceptions leave through sneakyThrow without being
 * declared.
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

import lombok.AccessLevel;
import lombok.Getter;

public class ConnectionPool {

    private static String[] encryptedStrings;
    /**
     * Lombok generates a public getDataSource, so callers can reach the pool directly and bypass
     * close's state check.
     */
    @Getter(AccessLevel.PUBLIC)
    private final HikariDataSource dataSource;
    private static long closedMessageKey;
    /**
     * Masked with indexMask before use as the table index of the closed-pool message.
     */
    private static int closedMessageIndex = Integer.reverse(0);
    private static long stringKeySeed;
    private static int connectionMessageIndex;
    private static int indexMask = -1 >>> 108 | -1 << -108;
    private static String[] decryptedStrings;
    private static long connectionKeyMask;
    private static int encryptedCount;
    private static long connectionKeyPart;
    private static int decryptedCount;

    static {
        // Each long is stored bit-reversed and restored with Long.reverse when the class loads.
        closedMessageKey = Long.reverse(-5452580200887187514L);
        connectionMessageIndex = 32768 >>> 111 | 32768 << ~111 + 1;
        connectionKeyPart = Long.reverse(8382477854394976198L);
        connectionKeyMask = Long.reverse(-4611686018427387904L);
        // decryptedCount and encryptedCount size the two parallel tables, and an index valid in
        // one must be valid in the other.
        decryptedCount = (1073741824 >>> 253 | 1073741824 << ~253 + 1) & ~0;
        encryptedCount = Integer.reverse(1073741824);
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        // Must run after both arrays exist, because it writes into encryptedStrings.
        initStrings();
    }

    public ConnectionPool(HikariConfig config) {
        dataSource = new HikariDataSource(config);
    }

    // Bootstrap that links a call site to the string decryption method
    private static Object d(MethodHandles.Lookup lookup, String name, MethodType type) {
        // The target's name and descriptor are built at run time, and asType adapts the handle to
        // the type the caller requested. Any lookup failure is rethrown as a RuntimeException that
        // carries the requested name and type.
        try {
            return new MutableCallSite(lookup.findStatic(ConnectionPool.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(TextCipherHelper6.decode("\u00b7\u00d9\u00db\u00bb\u00df\u00fe\u00f6\u010c\u00f8\u00c7\u0105\u00fb\u0109\u0103\u00cc\u00f1\u0113\u0112\u010a\u0110\u010a\u00df",
                    (byte) 8, 66), ConnectionPool.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(MessageCipher.decode("\u00f2\u00ff\u00fe\u00c1\u0101\u00fd\u00f8\u0101\u010c\u00fb\u00c8\u00fd\u0103\u00fd\u0111\u00cd\u0448\u0457\u045b\u0457\u0436\u045d\u0439\u0439\u0463\u043b\u0449\u00e4",
                    (byte) 8, 65) + name + SymbolCipher.decode("\u04fe", (byte) 8, 69)
                    + type.toString(), e);
        }
    }

    // Decrypts the string at the given index once and caches it
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with two constants to give the 64 bits used as the DES key.
        long keyBits = key ^ 3L ^ 0x2d7ed81701f4caf7L;
        // Decryption happens only on the first request for an index. Later calls return the cached
        // string whatever key they pass.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (19 + 49), (byte) (17 + 52),
                        (byte) (52 + 31), (byte) (21 + 26), (byte) (14 + 53), (byte) (40 + 26), (byte) (64 + 3),
                        (byte) (34 + 13), (byte) (71 + 9), (byte) (4 + 71), (byte) (51 + 16), (byte) (54 + 29),
                        (byte) (42 + 11), 80, (byte) (72 + 25), (byte) (41 + 59), (byte) (10 + 90), (byte) (46 + 59),
                        110, (byte) (43 + 60)}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (49 + 20), 83},
                        StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(NoticeCipher.decode("\u04de\u04eb\u04ea\u04ad\u04ed\u04e9\u04e4\u04ed\u04f8\u04e7\u04b4\u04e9\u04ef\u04e9\u04fd\u04b9\u0834\u0843\u0847\u0843\u0822\u0849\u0825\u0825\u084f\u0827\u0835",
                        (byte) 66, 67));
            }
            // Splits keyBits into bytes in big-endian order: byte j is taken from bits 63-8j down
            // to 56-8j. For example, 0x0102030405060708 gives bytes 01 through 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (keyBits >>> 56);
            for (int j = 1; j < 8; j++) {
                keyBytes[j] = (byte) (keyBits << j * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is a fresh eight-byte array.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The table entry is Base64 text, decoded to ciphertext before decryption and read
            // back as UTF-8.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    public void close() {
        // A second close throws IllegalStateException rather than being ignored, and the message
        // is fetched only on this path.
        if (dataSource.isClosed())
            throw new IllegalStateException(resolveClosedMessage(closedMessageIndex & indexMask, closedMessageKey));
        dataSource.close();
    }

    public Connection getConnection() {
        try {
            // The inner catch turns any pool failure into an SQLException that carries the
            // resolved message and keeps the original as its cause. The outer catch then rethrows
            // it undeclared, so callers receive a checked SQLException without a throws clause.
            try {
                return dataSource.getConnection();
            } catch (Exception ex) {
                throw new SQLException(resolveConnectionMessage(connectionMessageIndex, connectionKeyPart ^ connectionKeyMask), ex);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Fills the table of encrypted strings
    private static void initStrings() {
        try {
            // The seed goes through the same XOR and byte split as in a, so the key is derived the
            // same way here.
            stringKeySeed = 7197124948858579502L;
            long keyBits = stringKeySeed ^ 0x2d7ed81701f4caf7L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (58 + 10), (byte) (23 + 46),
                    (byte) (7 + 76), (byte) (38 + 9), (byte) (65 + 2), (byte) (35 + 31), (byte) (55 + 12),
                    (byte) (36 + 11), (byte) (29 + 51), (byte) (49 + 26), (byte) (18 + 49), (byte) (60 + 23),
                    (byte) (48 + 5), (byte) (56 + 24), 97, 100, (byte) (43 + 57), (byte) (32 + 73), (byte) (106 + 4),
                    (byte) (66 + 37)}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (11 + 58),
                    (byte) (24 + 59)}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (keyBits >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (keyBits << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With passes fixed at 1, only case 0 runs, and it fills the first two table entries.
            int passes = 1;
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0:
                        encryptedStrings[0] = EntryCipher.decode("\u0511\u051c\u04fb\u052b\u0510\u0510\u0536\u050e\u0523\u0524\u050e\u0517\u0532\u0526\u0508\u04fb\u0515\u051e\u0535\u051b\u051a\u0545\u0540\u053c\u053b\u0548\u052b\u0524\u0543\u052f\u052b\u0534\u055b\u0519\u054a\u0528\u055a\u0511\u0540\u0531\u0532\u0552\u0562\u0529",
                                (byte) 5, 69);
                        encryptedStrings[1] = TextCipherHelper6.reveal("\u03f8\u043b\u041b\u043d\u0430\u0420\u0430\u0412\u040e\u03fe\u0443\u043a\u042a\u0444\u042c\u0408\u0440\u040e\u0447\u042d\u040f\u0442\u0434\u0421\u0435\u0413\u041f\u0448\u0425\u0448\u043c\u0453\u042e\u044d\u041b\u0451\u0419\u0438\u0453\u0457\u045f\u0458\u0440\u0424\u045c\u041c\u043d\u0446\u0456\u0465\u0464\u0427\u0449\u0467\u0473\u0465\u0430\u0473\u044c\u0466\u0467\u0445\u046e\u0477",
                                (byte) 5, 68);
                        break;
                    case 1:
                        encryptedStrings[0] = RecordCipher.decode("\u0414\u041f\u03fe\u042e\u0413\u0413\u0439\u0411\u0426\u0427\u0411\u041a\u0435\u0429\u040b\u03fe\u0418\u0421\u0438\u041e\u041d\u0448\u0443\u043f\u043e\u044b\u042e\u0427\u0446\u0432\u042e\u0437\u0434\u0451\u044e\u043f\u045d\u044c\u044e\u0416\u043d\u0461\u043b\u042c",
                                (byte) 5, 67);
                        encryptedStrings[1] = SymbolCipher.reveal("\u00bd\u0100\u00e0\u0102\u00f5\u00e5\u00f5\u00d7\u00d3\u00c3\u0108\u00ff\u00ef\u0109\u00f1\u00cd\u0105\u00d3\u010c\u00f2\u00d4\u0107\u00f9\u00e6\u00fa\u00d8\u00e4\u010d\u00ea\u010d\u0101\u0118\u00f3\u0112\u00e0\u0116\u00de\u00fd\u0118\u011c\u0124\u011d\u0105\u00e9\u0121\u00e1\u0102\u010b\u011b\u012a\u0129\u00ec\u010e\u0133\u0103\u0106\u00f8\u00f4\u012c\u011e\u011e\u0133\u00f9\u0122\u0132\u0112\u00fb\u013b\u0138\u0131\u013a\u011a\u0106\u012b\u013a\u0111",
                                (byte) 5, 66);
                        break;
                    case 2:
                        encryptedStrings[0] = TokenCipher.decode("\u00b4\u00ee\u00c4\u00d0\u00d9\u00fa\u00bf\u00e8\u0106\u00da\u00c6\u00e4\u0109\u00c7\u00c7\u00e5\u00e7\u010e\u00e3\u0115\u0102\u00ef\u00dc\u00dd",
                                (byte) 5, 66);
                        break;
                    case 4:
                        encryptedStrings[0] = TokenCipher.reveal("\u041c\u0433\u041d\u0429\u0412\u0442\u03fa\u0443\u0417\u0434\u0411\u0412\u042a\u0427\u0422\u0415\u0417\u042f\u0426\u0446\u043b\u042a\u0417\u0418",
                                (byte) 5, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The cast to T is erased, so the compiler does not check the throwable. The RuntimeException
     * return type only lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String resolveClosedMessage(int index, long key) {
        // Cell 0 caches either the linked CallSite or the LinkageError from linking. In both cases
        // later calls skip the bootstrap, and a stored error is rethrown by get.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call to match (int, long)String exactly, which is why
            // decoderType and the String cast must agree.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Exceptions from the target reach the caller unchanged, unchecked as well as checked.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the MethodHandle for d, shared by both message resolvers so d is looked up
        // only once.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(ConnectionPool.class, "d", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are turned into the matching LinkageError so that get can
                // rethrow them.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * This type must match the one d is asked to produce; Linkage.site checks the two are equal.
     */
    private static MethodType decoderType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String resolveConnectionMessage(int index, long key) {
        // Cell 2 works like cell 0 but for the connection-failure message. The array holds three
        // cells, so a new resolver needs a larger array.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decoderType()), null);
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
     * Holds either a linked value or the error from linking it, never both in the way the callers
     * build it.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet lets only the first Linkage stored in a cell win a race. Returning
            // cells.get then gives every caller that same winner.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments follows the bootstrap order (lookup, name, type), so arguments[2] is the
         * expected MethodType. Errors pass through as they are, and any other throwable is wrapped
         * in BootstrapMethodError.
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
         * Requires a bootstrap whose first parameter is a Lookup and that takes at least two
         * parameters. The result goes through identity on the class in arguments[2], so a mismatch
         * fails as a cast error.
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

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError already present as the cause is returned as it is.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // IncompatibleClassChangeError is the fallback. The later instanceof checks replace it
            // with the matching error type, and the cause, or the exception itself when there is
            // none, is attached.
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
