/*
 * Wraps a HikariDataSource built from a HikariConfig and offers close and getConnection, whose
 * error text is produced at run time. closedMessage and connectMessage link a call site of type
 * (int, long) -> String through bootstrapHandle and d. The target that d finds is invoked with a
 * slot index and key. The decrypting method turns a Base64 entry of encodedStrings into text and
 * caches it in decodedStrings. The static initializer must size both arrays and run initStrings
 * before any message is asked for. CallSiteLinkage keeps the linked handles, or their linkage
 * errors, in three shared cells so each is resolved once.
 */
package com.prisarel.chat;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PooledDatabase {
    private static int encodedCount;
    /**
     * Integer.reverse(0) is 0, so close() asks for slot 0.
     */
    private static int closedIndex = Integer.reverse(0);
    /**
     * closedKey and connectKey reverse the same constant, so both messages are decrypted with the
     * same key.
     */
    private static long closedKey = Long.reverse(3977918616243190234L);
    private static long connectKey;
    private final HikariDataSource dataSource;
    /**
     * Integer.reverse moves the sign bit down to bit 0, giving 1, so getConnection asks for slot
     * 1.
     */
    private static int connectIndex = Integer.reverse(Integer.MIN_VALUE);
    /**
     * Holds Base64 ciphertexts filled by initStrings; decodedStrings caches the plaintext for the
     * same index.
     */
    private static String[] encodedStrings;
    private static long keySeed;
    private static String[] decodedStrings;
    private static int decodedCount;

    static {
        connectKey = Long.reverse(3977918616243190234L);
        // Java masks int shift distances to their low five bits, so this is a right rotation of
        // 4096 (2^12) by 11. 4096 >>> 11 is 2, and 4096 << 21 overflows to 0, which gives 2 cache
        // slots.
        decodedCount = (4096 >>> 235 | 4096 << ~235 + 1) & ~0;
        // This is the same rotation trick: 34 & 31 is 2 and -34 & 31 is 30. 8 >>> 2 is 2 and 8 <<
        // 30 overflows to 0, so there are 2 encoded slots.
        encodedCount = 8 >>> 34 | 8 << ~34 + 1;
        decodedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        // This must follow the array allocations, because initStrings stores into encodedStrings.
        initStrings();
    }

    // Bootstrap for the string call sites; found by name through bootstrapHandle()
    private static Object d(java.lang.invoke.MethodHandles.Lookup lookup, String name, java.lang.invoke.MethodType type) {
        try {
            // Looks up a static method of this class by a name and descriptor built at run time.
            // It wraps the method in a MutableCallSite adapted with asType to the requested type,
            // so a type that cannot be converted fails here.
            return new java.lang.invoke.MutableCallSite(lookup.findStatic(
                        PooledDatabase.class,
                        new String(new byte[]{97}, StandardCharsets.UTF_8),
                        java.lang.invoke.MethodType.fromMethodDescriptorString(StringDecoder29.D(
                                "\u04e8\u050a\u050c\u04ec\u0510\u052f\u0527\u053d\u0529\u04f8\u0536\u052c\u053a\u0534\u04fd\u0522\u0544\u0543\u053b\u0541\u053b\u0510",
                                (byte) 89,
                                68),
                        PooledDatabase.class.getClassLoader()))
                    .asType(type));
        } catch (Exception ex) {
            // Any lookup or adaptation failure becomes a RuntimeException whose message ends with
            // the requested name and type. site() then wraps it in a BootstrapMethodError, which
            // the message methods cache as a linkage failure.
            throw new RuntimeException(
                HoverStringDecryptor.B(
                    "\u0194\u01a1\u01a0\u0163\u01a3\u019f\u019a\u01a3\u01ae\u019d\u016a\u019f\u01a5\u019f\u01b3\u016f\u04ea\u04f9\u04fd\u04f9\u04d8\u04ff\u04db\u04db\u0505\u04dd\u04eb\u0186",
                    (byte) 89,
                    66
                ) + name + StringDecoder18.B("\u016b", (byte) 89, 66) + type.toString(),
                ex
            );
        }
    }

    // Decrypts and caches the string at the given index; found by name in d()
    private static String a(int index, long key)
            throws InvalidAlgorithmParameterException,
            InvalidKeyException,
            InvalidKeySpecException,
            BadPaddingException,
            IllegalBlockSizeException {
        // The caller's key is mixed with two constants before any key bytes are taken from it.
        long mixedKey = key ^ 0x77L ^ 0xd6b0d6849c1501fdL;
        // Decrypts only on the first request for an index, and later calls return the cached text.
        // The index must be below decodedCount (2), or the array access throws.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                // The cipher and key factory are looked up again on every cache miss. If either
                // cannot be obtained, a RuntimeException is thrown in place of the checked lookup
                // error.
                cipher =
                        Cipher.getInstance(
                                new String(
                                        new byte[] {
                                            (byte) (37 + 31), (byte) (35 + 34), (byte) (20 + 63), (byte) (17 + 30),
                                            (byte) (13 + 54), (byte) (34 + 32), (byte) (14 + 53), (byte) (26 + 21),
                                            80, (byte) (31 + 44), (byte) (23 + 44), (byte) (58 + 25),
                                            (byte) (18 + 35), 80, (byte) (90 + 7), (byte) (19 + 81),
                                            (byte) (73 + 27), (byte) (64 + 41), (byte) (56 + 54), (byte) (7 + 96)
                                        },
                                        StandardCharsets.UTF_8));
                keyFactory =
                        SecretKeyFactory.getInstance(
                                new String(new byte[] {68, (byte) (64 + 5), (byte) (66 + 17)}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(
                        ClickStringDecryptor.C(
                                "\u04ed\u04fa\u04f9\u04bc\u04fc\u04f8\u04f3\u04fc\u0507\u04f6\u04c3\u04f8\u04fe\u04f8\u050c\u04c8\u0843\u0852\u0856\u0852\u0831\u0858\u0834\u0834\u085e\u0836\u0844",
                                (byte) 71,
                                67));
            }

            // The key bytes hold mixedKey in big-endian order. Byte 0 is the top 8 bits. For byte
            // i the long is shifted left by 8*i, so that byte reaches the top before >>> 56 takes
            // it; for example, bits 48-55 land in keyBytes[1].
            byte[] keyBytes = new byte[8];

            keyBytes[0] = (byte) (int) (mixedKey >>> 56);
            for (int i = 1; i < 8; ++i)
                keyBytes[i] = (byte) (int) (mixedKey << i * 8 >>> 56);

            // A wrong key or bad padding surfaces as one of the checked exceptions this method
            // declares.
            cipher.init(
                    Cipher.DECRYPT_MODE,
                    keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // The stored entry is Base64 text. The decrypted bytes are read as UTF-8 and cached,
            // so the cipher runs at most once per slot while the cache entry stays set.
            decodedStrings[index] =
                    new String(
                            cipher.doFinal(
                                    Base64.getDecoder().decode(encodedStrings[index])),
                            StandardCharsets.UTF_8);
        }

        return decodedStrings[index];
    }

    public void close() {
        // A second close throws IllegalStateException instead of doing nothing. Its message comes
        // from closedMessage, so a failure to link the message surfaces in place of this
        // exception.
        if (dataSource.isClosed())
            throw new IllegalStateException(closedMessage(closedIndex, closedKey));
        dataSource.close();
    }

    public HikariDataSource getDataSource() {
        // Returns the live pool, so closing it directly makes a later close() throw.
        return dataSource;
    }

    public Connection getConnection() {
        try {
            try {
                // Borrows from the pool, which blocks until a connection is free or Hikari's
                // timeout ends with an SQLException.
                return dataSource.getConnection();
            } catch (Exception ex) {
                // Every exception from the pool is wrapped in a new SQLException carrying the
                // slot-1 message, keeping the original as cause.
                throw new SQLException(connectMessage(connectIndex, connectKey), ex);
            }
        } catch (Throwable t) {
            // Rethrows unchecked, so callers receive the SQLException although getConnection
            // declares none. An error raised while building the message escapes here unchanged.
            throw sneakyThrow(t);
        }
    }

    private static void initStrings() {
        try {
            keySeed = 6601548403529100443L;
            // The seed is mixed with the same constant that a() uses, and eight key bytes are then
            // taken big-endian.
            long key = keySeed ^ 0xd6b0d6849c1501fdL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{
                (byte) (6 + 62),
                (byte) (40 + 29),
                (byte) (65 + 18),
                (byte) (42 + 5),
                (byte) (62 + 5),
                (byte) (32 + 34),
                (byte) (50 + 17),
                (byte) (18 + 29),
                (byte) (51 + 29),
                75,
                (byte) (53 + 14),
                (byte) (76 + 7),
                (byte) (52 + 1),
                (byte) (48 + 32),
                97,
                (byte) (77 + 23),
                (byte) (3 + 97),
                (byte) (51 + 54),
                (byte) (42 + 68),
                (byte) (53 + 50)
            }, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(
                new String(new byte[]{68, (byte) (9 + 60), 83}, StandardCharsets.UTF_8)
            );
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; ++i)
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            cipher.init(
                    Cipher.DECRYPT_MODE,
                keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8])
                );
            // With count fixed at 1, the loop runs once with i = 0, so case 0 fills both encoded
            // slots from decoder calls on literals.
            int count = 1;
            for (int i = 0; i < count; ++i)
                switch (i) {
                    case 0:
                        encodedStrings[0] = ResourceStringDecoder.B(
                            "\u0167\u0177\u018f\u017c\u019b\u017b\u0197\u0162\u017d\u0176\u01a1\u0180\u0199\u01ab\u0174\u0167\u01ac\u0178\u01a3\u01a5\u016c\u0192\u01b3\u01ad\u01b1\u018d\u0190\u01a5\u01a8\u01a3\u01b9\u019a\u01bc\u017b\u0189\u0195\u01ba\u01bf\u01b7\u01ba\u01ae\u01a2\u01ba\u018d",
                             (byte) 83,
                              66);
                        encodedStrings[1] = StringDecoder.F(
                                "\u055f\u0584\u0572\u0546\u0544\u0580\u0584\u054c\u056c\u0561\u054a\u0561\u056b\u058d\u054c\u0568\u0565\u0551\u0550\u0576\u058f\u054f\u0591\u0596\u0572\u0590\u055f\u0574\u0591\u0573\u0591\u0573\u055a\u05a9\u0593\u0574\u056b\u0566\u05a8\u05ad\u0590\u057c\u0590\u056b\u0593\u05a6\u058c\u056d\u0576\u05ae\u0585\u05bc\u05bc\u058a\u05b6\u05a7\u05a0\u05b0\u0594\u059e\u057a\u05a3\u05a3\u057d",
                                (byte) 83,
                                70);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoder.A(
                                "\u0167\u0177\u018f\u017c\u019b\u017b\u0197\u0162\u017d\u0176\u01a1\u0180\u0199\u01ab\u0174\u0167\u01ac\u0178\u01a3\u01a5\u016c\u0192\u01b3\u01ad\u01b1\u018d\u0190\u01a5\u01a8\u01a3\u01b9\u019a\u01b6\u0188\u0194\u01b5\u019c\u0175\u01bd\u01c1\u019b\u01a7\u0190\u018d",
                                (byte) 83,
                                65);
                        encodedStrings[1] = MethodTypeDecoder.E(
                            "\u055f\u0584\u0572\u0546\u0544\u0580\u0584\u054c\u056c\u0561\u054a\u0561\u056b\u058d\u054c\u0568\u0565\u0551\u0550\u0576\u058f\u054f\u0591\u0596\u0572\u0590\u055f\u0574\u0591\u0573\u0591\u0573\u055a\u05a9\u0593\u0574\u056b\u0566\u05a8\u05ad\u0590\u057c\u0590\u056b\u0593\u05a6\u058c\u056d\u0576\u05ae\u0585\u05bc\u05bc\u058b\u05b0\u05b7\u05b9\u0573\u057e\u05b7\u058f\u05ba\u05be\u059d\u05b4\u05ba\u0596\u059a\u05a7\u058d\u05c1\u05d0\u05be\u05bf\u059a\u0597",
                                (byte) 83,
                                69);
                        break;
                    case 2:
                        encodedStrings[0] = FormatStringDecryptor.D(
                                "\u0506\u0528\u04f7\u0518\u0524\u050a\u0516\u0507\u052b\u0502\u052f\u04f6",
                                (byte) 83,
                                68);
                        break;
                    case 4:
                        encodedStrings[0] = CipherInitErrors.B(
                                "\u0190\u0170\u019e\u017e\u017e\u019f\u016e\u0181\u017b\u0176\u0178\u016d",
                                (byte) 83,
                                66);
                        break;
                }
        } catch (Throwable t) {
            // Any Throwable, checked or not, leaves the static initializer. For anything that is
            // not an Error, the JVM reports ExceptionInInitializerError, and the class then fails
            // to initialize.
            throw sneakyThrow(t);
        }
    }

    public PooledDatabase(HikariConfig config) {
        // HikariDataSource's config constructor builds the pool at once, unlike its no-argument
        // form, which starts lazily.
        dataSource = new HikariDataSource(config);
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call, so the compiler sees no checked
        // exception. The erased cast lets the original Throwable pass unchanged, and the return
        // type only lets callers write throw.
        throw (T) thrown;
    }

    private static String closedMessage(int index, long key) {
        // Cell 0 caches this method's call site. The first call links it through bootstrapHandle()
        // with a fixed name and decodeType(). A LinkageError is cached, so later calls rethrow it
        // without linking again.
        PooledDatabase.CallSiteLinkage linked = PooledDatabase.CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = PooledDatabase.CallSiteLinkage.keep(
                        0,
                        PooledDatabase.CallSiteLinkage.site(
                            bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(),
                            "\u3e80",
                            decodeType()
                        ),
                        null
                    );
            } catch (LinkageError error) {
                linked = PooledDatabase.CallSiteLinkage.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs exactly (int, long) -> String, which the int and long arguments
            // and the String cast supply; site() has already checked that the target has that
            // type. Any Throwable from the target passes through pass() unchanged.
            return (String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(
                index,
                key
            );
        } catch (Throwable thrown) {
            throw PooledDatabase.CallSiteLinkage.pass(thrown);
        }
    }

    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        // Cell 1 caches the handle to d. Reflective lookup failures are turned into a LinkageError
        // by failure(), so they can be cached just like direct LinkageErrors.
        PooledDatabase.CallSiteLinkage linked = PooledDatabase.CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked =
                        PooledDatabase.CallSiteLinkage.keep(
                                1,
                                java.lang.invoke.MethodHandles.lookup()
                                        .findStatic(
                                                PooledDatabase.class,
                                                "d",
                                                bootstrapType()),
                                null);
            } catch (ReflectiveOperationException error) {
                linked =
                        PooledDatabase.CallSiteLinkage.keep(
                                1,
                                null,
                                PooledDatabase.CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = PooledDatabase.CallSiteLinkage.keep(1, null, error);
            }
        }

        // get() rethrows a cached failure, so every caller of a broken link sees the same error
        // object.
        return (java.lang.invoke.MethodHandle) linked.get();
    }

    private static java.lang.invoke.MethodType bootstrapType() {
		// (Lookup, String, MethodType) -> Object is the bootstrap shape that site() invokes and
		// that d declares.
		Class<?>[] parameters = {
				java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class };
		return java.lang.invoke.MethodType.methodType(Object.class, parameters);
	}

	private static java.lang.invoke.MethodType decodeType() {
		// Matches the (index, key) arguments that the message methods pass and their String
		// result.
		Class<?>[] parameters = { int.class, long.class };
		return java.lang.invoke.MethodType.methodType(String.class, parameters);
	}

    private static String connectMessage(int index, long key) {
        // Works the same way as closedMessage but uses cell 2, so the two messages keep separate
        // call sites even though they link the same name and type.
        PooledDatabase.CallSiteLinkage linked = PooledDatabase.CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = PooledDatabase.CallSiteLinkage.keep(
                        2,
                        PooledDatabase.CallSiteLinkage.site(
                            bootstrapHandle(),
                            java.lang.invoke.MethodHandles.lookup(),
                            "\u3e80",
                            decodeType()
                        ),
                        null
                    );
            } catch (LinkageError error) {
                linked = PooledDatabase.CallSiteLinkage.keep(2, null, error);
            }
        }

        try {
            return (String) ((java.lang.invoke.CallSite) linked.get()).getTarget().invokeExact(
                index,
                key
            );
        } catch (Throwable thrown) {
            throw PooledDatabase.CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cells 0 and 2 hold the call sites for closedMessage and connectMessage, and cell 1 holds the
     * bootstrap handle. Each cell is written at most once.
     */
    private static final class CallSiteLinkage {
        static final java.util.concurrent.atomic.AtomicReferenceArray<
            PooledDatabase.CallSiteLinkage
        > cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(3);
        /**
         * The callers shown set exactly one of value and error.
         */
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static PooledDatabase.CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet from null means the first stored entry wins. The cell is then read
            // again, so a thread that lost the race returns the winner's entry, not its own.
            cells.compareAndSet(cell, null, new PooledDatabase.CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }

            return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type); arguments[2] must be the requested
         * MethodType.
         */
        static Object site(java.lang.invoke.MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof java.lang.invoke.CallSite)) {
                    throw new ClassCastException();
                }

                // The target's type must equal the requested type exactly, not merely be
                // convertible to it.
                if (!((java.lang.invoke.CallSite) made).getTarget().type()
                        .equals(arguments[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }

                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... arguments) {
            try {
                // The bootstrap must take at least two parameters and have Lookup first.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                // Passes the bootstrap's result through an identity handle of the class in
                // arguments[2], which casts it or unboxes it to that type. A mismatch becomes a
                // BootstrapMethodError.
                return java.lang.invoke.MethodHandles.identity((Class<?>) arguments[2])
                        .invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError already given as the cause is returned as it is.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }

            // Defaults to IncompatibleClassChangeError and is replaced by the matching error for
            // access, method or field lookups. For example, a NoSuchMethodException with no cause
            // becomes a NoSuchMethodError caused by that exception.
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
            // Works like sneakyThrow and lets linkage errors and target failures escape unchanged.
            throw (T) thrown;
        }
    }
}
