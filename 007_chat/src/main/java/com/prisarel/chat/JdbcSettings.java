/*
 * Supplies the driver class name, JDBC URL and credentials for the superclass's HikariConfig, with
 * the driver name and the fixed URL pieces kept as Base64 ciphertext and decrypted on first use.
 * The static initializer sizes the caches and fills encodedStrings. getDriverClassName and
 * getJdbcUrl then call invokeDecrypt0 to invokeDecrypt3, each of which links a MutableCallSite
 * through the bootstrap method d and keeps that link in a CallSiteLinkage slot. The linked method
 * decrypts one entry by index into decodedStrings, so repeat calls return cached text. The static
 * factories choose the connection mode passed to the superclass.
 */
package com.prisarel.chat;

import com.zaxxer.hikari.HikariConfig;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Pool settings for the REMOTE database config; instances come only from the static factories
 * because the constructor is private.
 */
public class JdbcSettings extends AbstractConnectionPool {

    /**
     * Index of the driver-name entry: reversing the bits of 0 gives 0.
     */
    private static int zeroInt = Integer.reverse(0);
    /**
     * saltH and saltJ are XORed into the key argument for the driver name; the same two constants
     * reappear as saltM/saltO and saltY/saltZ, so all three XOR pairs give the identical value.
     */
    private static long saltH = Long.reverse(-2283188014664811953L);
    private static long saltJ = Long.reverse(-2449958197289549824L);

    /**
     * decodedStrings caches plaintext per index and starts all null; encodedStrings holds the
     * Base64 ciphertext that initCipherTables fills.
     */
    private static String[] decodedStrings, encodedStrings;
    private static int decodedCount, encodedCount;
    private static long saltM, saltO, saltU, saltY, saltZ;
    private static int saltK, saltQ, saltT, intSalt;
    /**
     * Seed from which initCipherTables derives its own 8-byte key.
     */
    private static long desKeyBits;
    static {
        // Rotates 2^19 right by 243 mod 32 = 19 bits, giving 1, the index of the first URL piece
        // in getJdbcUrl.
        saltK = 524288 >>> 243 | 524288 << ~243 + 1;

        saltM = Long.reverse(-2283188014664811953L);
        saltO = Long.reverse(-2449958197289549824L);
        // saltQ moves bit 30 to bit 1, giving 2; saltT rotates all ones and stays -1, so saltQ &
        // saltT in getJdbcUrl is 2.
        saltQ = Integer.reverse(1073741824);
        saltT = -1 >>> 28 | -1 << -28;
        saltU = Long.reverse(4490225824900414031L);
        // Reversing 0xC0000000 sets bits 1 and 0, giving 3, the index of the piece placed before
        // the database name.
        intSalt = Integer.reverse(-1073741824);
        saltY = Long.reverse(-2283188014664811953L);
        saltZ = Long.reverse(-2449958197289549824L);

        // Reversing bit 29 gives bit 2, so both tables get 4 slots, covering indices 0 to 3 used
        // by the accessors.
        int decodedMethodsCount = Integer.reverse(536870912);
        int encodedMethodsCount = Integer.reverse(536870912);
        decodedCount = decodedMethodsCount;
        encodedCount = encodedMethodsCount;
        decodedStrings = new String[decodedMethodsCount];
        encodedStrings = new String[encodedMethodsCount];
        // Has to run after both arrays exist, since it writes into encodedStrings.
        initCipherTables();
    }

    // Bootstrap for the string call sites; binds them to a(int, long).
    @SuppressWarnings("unused")
    private static Object d(MethodHandles.Lookup caller, String name, MethodType type) {
        // The requested name does not affect which method is found; it only appears in the error
        // message, so every call site binds to the same target and differs only in the index
        // passed. asType adapts the handle to the requested type so the type check in
        // CallSiteLinkage.site passes.
        try {
            return new MutableCallSite(caller.findStatic(JdbcSettings.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder19.decode("\u0476\u0498\u049a\u047a\u049e\u04bd\u04b5\u04cb\u04b7\u0486\u04c4\u04ba\u04c8\u04c2\u048b\u04b0\u04d2\u04d1\u04c9\u04cf\u04c9\u049e", (byte) 51, 68), JdbcSettings.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup or descriptor failure is wrapped together with the call-site name and
            // type.
            throw new RuntimeException(MethodTypeDecoder.decode("\u04b1\u04be\u04bd\u0480\u04c0\u04bc\u04b7\u04c0\u04cb\u04ba\u0487\u04bc\u04c2\u04bc\u04d0\u048c\u0817\u0808\u07f3\u0804\u0802\u081f\u0816\u0820\u04a0", (byte) 0x33, 0x43) + name + HoverStringDecryptor.decode("\u011f", (byte) 0x33, 0x42) + type.toString(), e);
        }
    }

    @Override
    protected String getDriverClassName() {
        // Index 0 with the shared key value described at the salt fields.
        return invokeDecrypt0(zeroInt, saltH ^ saltJ);
    }

    @Override
    protected String getJdbcUrl(ConnectionSettings connectionDetails) {
        // Concatenates decoded piece 1, host, piece 2, port, piece 3 and database in that order;
        // piece 2 takes saltU directly as its key argument instead of an XOR pair.
        return invokeDecrypt1(saltK, saltM ^ saltO)
                + connectionDetails.getHost()
                + invokeDecrypt2(saltQ & saltT, saltU)
                + connectionDetails.getPort()
                + invokeDecrypt3(intSalt, saltY ^ saltZ)
                + connectionDetails.getDatabase();
    }

    /**
     * Default-mode factory; extraOptions may be null, as the two-argument overload passes.
     */
    public static JdbcSettings create(ChatSource<?> chatSource, ConnectionSettings connectionSettings, Consumer<HikariConfig> extraOptions) {
        return new JdbcSettings(chatSource, connectionSettings, extraOptions, ConnectionModeVariant.DEFAULT);
    }

    public static JdbcSettings create(ChatSource<?> chatSource, ConnectionSettings connectionSettings) {
        return create(chatSource, connectionSettings, null);
    }

    /**
     * Same settings in ALTERNATIVE mode, with no extra HikariConfig options.
     */
    public static JdbcSettings createAlternative(ChatSource<?> chatSource, ConnectionSettings connectionSettings) {
        return new JdbcSettings(chatSource, connectionSettings, null, ConnectionModeVariant.ALTERNATIVE);
    }

    @Override
    protected void applySettings(HikariConfig config, ConnectionSettings connectionSettings) {
        // The getters run on each call, but the decrypted text is cached, so only the first call
        // per entry pays for the cipher.
        config.setDriverClassName(getDriverClassName());
        config.setJdbcUrl(getJdbcUrl(connectionSettings));
        config.setUsername(connectionSettings.getUser());
        config.setPassword(connectionSettings.getPassword());
    }

    private JdbcSettings(ChatSource<?> chatSource, ConnectionSettings connectionSettings, Consumer<HikariConfig> extraOptions, ConnectionModeVariant mode) {
        // Every instance targets DatabaseConfig.REMOTE; only the mode and extra options vary.
        super(DatabaseConfig.REMOTE, chatSource, connectionSettings, extraOptions, mode);
    }

    private static void initCipherTables() {
        try {
            desKeyBits = -982173468718134777L;
            // XORing the seed with a fixed mask gives the 64 bits that become the key bytes.
            long b = desKeyBits ^ 0x49ef3f2a175d04L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (61 + 7), 69, (byte) (64 + 19),
                    (byte) (6 + 41), 67, (byte) (43 + 23), (byte) (52 + 15), (byte) (16 + 31), (byte) (74 + 6),
                    (byte) (44 + 31), (byte) (31 + 36), (byte) (55 + 28), (byte) (24 + 29), (byte) (74 + 6),
                    (byte) (61 + 36), (byte) (42 + 58), (byte) (58 + 42), (byte) (39 + 66), (byte) (62 + 48),
                    (byte) (92 + 11)}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (43 + 25),
                    (byte) (47 + 22), 83}, StandardCharsets.UTF_8));
            // Splits b into 8 big-endian bytes: shifting left by 8 times the index and then
            // unsigned right by 56 isolates one byte, so b = 0x0102030405060708 yields bytes 01
            // through 08.
            byte[] decodedBytes = new byte[1 << 3];
            decodedBytes[0] = (byte) (b >>> 56);
            int index = 1;
            while (index < 1 << 3) {
                decodedBytes[index] = (byte) (b << (index << 3) >>> 56);
                index++;
            }
            Key key = secretKeyFactory.generateSecret(new DESKeySpec(decodedBytes));
            // Uses an all-zero 8-byte IV, the same as a does.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[1 << 3]));

            // The single pass runs case 0, storing the ciphertext for indices 0 to 3 that the
            // accessors later decrypt.
            int loopLimit = 1;
            for (int j = 0; j < loopLimit; j++) {
                switch (j) {
                    case 0:
                        encodedStrings[0] = ConfigCipher.decode("\u04f9\u04c6\u04e5\u0507\u04fd\u0503\u04e3\u04f0\u04e0\u04e8\u0508\u04d4\u050b\u0512\u04e5\u0518\u0519\u050b\u04d4\u04e6\u051a\u04e7\u0508\u04fd\u04f6\u0518\u0522\u04f1\u04f3\u0520\u0500\u0520\u0514\u0509\u04e3\u04fa\u050c\u051c\u050d\u0528\u0506\u0512\u04f3\u0529\u0535\u0509\u04f0\u0536\u04f8\u050f\u0507\u0536\u0528\u053c\u0503\u0504", (byte) 73, 68);
                        encodedStrings[1] = StringDecoder12.decode("\u0143\u0156\u017a\u0184\u0186\u016a\u0190\u0190\u017a\u0150\u0151\u0173\u014e\u0194\u0161\u0190\u0170\u016b\u0158\u017c\u0154\u018d\u0164\u0165", (byte) 73, 66);
                        encodedStrings[2] = ClickStringDecryptor.decode("\u057f\u057e\u0536\u056f\u0550\u0576\u0570\u053b\u0570\u0555\u0576\u054d", (byte) 73, 70);
                        encodedStrings[3] = TextCipher.decode("\u0536\u0557\u0559\u0580\u0534\u055f\u056e\u0555\u0544\u0576\u0576\u054d", (byte) 73, 70);
                        break;
                    case 1:
                        encodedStrings[0] = LabelStringDecryptor.decode("\u056e\u053b\u055a\u057c\u0572\u0578\u0558\u0565\u0555\u055d\u057d\u0549\u0580\u0587\u055a\u058d\u058e\u0580\u0549\u055b\u058f\u055c\u057d\u0572\u056b\u058d\u0597\u0566\u0568\u0595\u0575\u0595\u0589\u057e\u0558\u056f\u0581\u0591\u0582\u059d\u057b\u0587\u0567\u0560\u0564\u05a3\u059d\u05ae\u059d\u05b0\u0570\u0592\u059b\u057b\u0578\u0579", (byte) 73, 70);
                        encodedStrings[1] = StringDecoder19.decodeAlternate("\u0143\u0156\u017a\u0184\u0186\u016a\u0190\u0190\u017a\u0150\u0150\u0185\u0155\u0166\u0161\u014b\u016d\u0163\u019d\u016d\u0158\u0177\u017c\u015f\u01a3\u018f\u0174\u016d\u017e\u019c\u0181\u017e", (byte) 73, 65);
                        encodedStrings[2] = StringDecoderM.decode("\u0530\u0556\u053f\u057c\u053d\u0554\u0577\u0564\u055c\u055d\u0586\u054d", (byte) 73, 69);
                        encodedStrings[3] = StringDecoder06.decode("\u0558\u0573\u056e\u0576\u054f\u0540\u055c\u0542\u055b\u057b\u0547\u054d", (byte) 73, 70);
                        break;
                    case 2:
                        encodedStrings[0] = StringDecoder29.decode("\u04d6\u04e0\u0504\u04c5\u0508\u04dd\u050d\u050c\u0510\u04ca\u04ee\u04d3\u0502\u04e7\u050f\u0513\u0512\u04f5\u04eb\u04f9\u04d9\u04ea\u04f4\u0519\u051e\u04f5\u050d\u0514\u04e5\u0526\u0521\u051d", (byte) 73, 68);
                        break;
                    case 4:
                        encodedStrings[0] = FormatStringDecryptor.decode("\u015d\u018b\u0160\u014c\u0181\u015c\u016e\u0183\u018d\u017f\u014e\u0183\u0169\u0153\u0199\u016e\u0190\u016d\u0187\u019e\u018b\u019d\u0164\u0165", (byte) 73, 66);
                        break;
                }
            }
        } catch (Throwable t) {
            // rethrow lets checked crypto exceptions leave without wrapping here; the JVM then
            // reports any non-Error as ExceptionInInitializerError during class initialization.
            throw rethrow(t);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable is thrown unchanged; the RuntimeException
        // return type only lets callers write throw rethrow(t).
        throw (T) thrown;
    }

    // Decrypts the string at the given index once and caches it.
    private static String a(int index, long keyBits)
            throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException {
        // For the driver name keyBits is saltH ^ saltJ; after both masks it has to reproduce the
        // key the entry was encrypted with, otherwise doFinal throws or yields wrong text.
        long b = keyBits ^ 0x7bL ^ 0x49ef3f2a175d04L;
        String result = decodedStrings[index];
        // Check-then-store without locking: concurrent first calls may each decrypt, but they
        // compute and store the same text.
        if (result == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (17 + 51), (byte) (59 + 10),
                        (byte) (36 + 47), (byte) (16 + 31), (byte) (52 + 15), (byte) (25 + 41), (byte) (41 + 26),
                        (byte) (11 + 36), (byte) (65 + 15), (byte) (67 + 8), 67, 83, (byte) (9 + 44), (byte) (74 + 6),
                        (byte) (26 + 71), (byte) (84 + 16), (byte) (85 + 15), (byte) (99 + 6), (byte) (2 + 108),
                        (byte) (45 + 58)}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, 83}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                // Only a failure to obtain the cipher or key factory lands here, rethrown
                // unchecked with a fixed message.
                throw new RuntimeException(StringDecoder19.decodeAlternate("\u0162\u016f\u016e\u0131\u0171\u016d\u0168\u0171\u017c\u016b\u0138\u016d\u0173\u016d\u0181\u013d\u04c8\u04b9\u04a4\u04b5\u04b3\u04d0\u04c7\u04d1", (byte) 64, 65));
            }
            // Same big-endian byte split as in initCipherTables.
            byte[] decodedBytes = new byte[1 << 3];
            decodedBytes[0] = (byte) (b >>> 56);
            int i = 1;
            while (i < 1 << 3) {
                decodedBytes[i] = (byte) (b << (i << 3) >>> 56);
                i++;
            }
            Key key = secretKeyFactory.generateSecret(new DESKeySpec(decodedBytes));
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[1 << 3]));
            // Base64-decodes the stored ciphertext, decrypts it in one doFinal and reads the
            // result as UTF-8 before caching.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }
    /**
     * Links call-site slot 0 once, then invokes its target with an exact (int, long) to String
     * signature; a LinkageError while linking is stored, so later calls rethrow it instead of
     * retrying.
     */
    private static String invokeDecrypt0(int key, long saltVal) {
        Object linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(0, null, e);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) linkage).get()).getTarget()
                    .invokeExact(key, saltVal);
        } catch (Throwable t) {
            // pass always throws, so the cast never runs; it only satisfies the compiler.
            throw (RuntimeException) CallSiteLinkage.pass(t);
        }
    }
    /**
     * Holds either a linked value or the LinkageError that linking raised; slot 1 holds the
     * bootstrap handle and slots 0, 2, 3 and 4 the four call sites.
     */
    private static final class CallSiteLinkage {
        private final Object value;
        private final LinkageError error;
        /**
         * Five slots, each set at most once through keep.
         */
        private static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(5);
        private CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        private static CallSiteLinkage keep(int slot, Object site, LinkageError error) {
            // compareAndSet keeps only the first stored result, and returning the slot's current
            // content makes racing threads all use that winner.
            cells.compareAndSet(slot, null, new CallSiteLinkage(site, error));
            return cells.get(slot);
        }
        private Object get() {
            // A recorded linkage failure is rethrown on every access.
            if (error != null) {
                throw error;
            }
            return value;
        }
        private static Object site(MethodHandle bootstrap, Object... args) {
            try {
                // args are lookup, name and expected type; a result that is not a CallSite, or
                // whose target type differs from args[2], raises an exception that is then wrapped
                // in BootstrapMethodError, while Errors pass through.
                Object called = bootstrap.invokeWithArguments(args);
                if (!(called instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) called).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return called;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        @SuppressWarnings({"unused", "UnusedReturnValue"})
        private static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Requires a bootstrap whose first of at least two parameters is a Lookup; its
                // result goes through an identity handle for the class in args[2], which casts it
                // to that type.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }
        private static LinkageError failure(ReflectiveOperationException e) {
            // Reuses a LinkageError cause directly; otherwise maps IllegalAccessException,
            // NoSuchMethodException and NoSuchFieldException to their matching errors, and any
            // other reflective exception to IncompatibleClassChangeError.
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
            // The cause is the exception's own cause when present, else the exception itself.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the handle to d, so all call sites share one lookup.
        CallSiteLinkage state = CallSiteLinkage.cells.get(1);
        if (state == null) {
            try {
                MethodHandle bootstrap = MethodHandles.lookup()
                        .findStatic(JdbcSettings.class, "d", bootstrapType());
                state = CallSiteLinkage.keep(1, bootstrap, null);
            } catch (ReflectiveOperationException e) {
                // Reflective failures become LinkageErrors so the slot can hold them like other
                // linkage failures.
                state = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                state = CallSiteLinkage.keep(1, null, e);
            }
        }
        return (MethodHandle) state.get();
    }
    private static MethodType bootstrapType() {
        // Has to match d's parameters exactly or findStatic fails.
        return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }
    private static MethodType decryptType() {
        // Type of every call site; d adapts its target to it and site compares against it.
        return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
    }
    /**
     * Same linking as invokeDecrypt0, using slot 2.
     */
    private static String invokeDecrypt1(int key, long saltVal) {
        Object linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) linkage).get()).getTarget()
                    .invokeExact(key, saltVal);
        } catch (Throwable t) {
            throw (RuntimeException) CallSiteLinkage.pass(t);
        }
    }
    /**
     * Same linking, using slot 3; the name passed differs, but d uses it only in error messages.
     */
    private static String invokeDecrypt2(int key, long saltVal) {
        Object linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) linkage).get()).getTarget()
                    .invokeExact(key, saltVal);
        } catch (Throwable t) {
            throw (RuntimeException) CallSiteLinkage.pass(t);
        }
    }
    /**
     * Same linking, using slot 4.
     */
    private static String invokeDecrypt3(int key, long saltVal) {
        Object linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) ((CallSiteLinkage) linkage).get()).getTarget()
                    .invokeExact(key, saltVal);
        } catch (Throwable t) {
            throw (RuntimeException) CallSiteLinkage.pass(t);
        }
    }
}
