/*
 * Wraps a HikariDataSource pool, handing out connections and closing the pool, and builds its two
 * error messages at run time from encrypted text. Each message is fetched through a call site that
 * is linked on first use. closedMessage or connectionMessage asks bootstrapHandle for the
 * bootstrap method, Linkage.site builds the call site, and its target decrypts the text by index
 * in a() and caches it. The static initializer has to run first, because it sizes both string
 * arrays and fills encryptedStrings through initStrings, and a() reads those arrays. Linkage keeps
 * each linked handle, or its failure, in a shared three-cell array.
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

import lombok.Getter;

@Getter
public class DatabaseConnector {

    /**
     * Cache of decrypted text, indexed like encryptedStrings. A null slot means that entry has not
     * been decrypted yet.
     */
    private static String[] decryptedStrings;
    /**
     * Integer.reverse(0) is 0, so the closed-pool message is entry 0.
     */
    private static int closedMessageIndex = Integer.reverse(0);
    private final HikariDataSource dataSource;
    private static long connectionKeyA;
    private static int decryptedCount;
    private static String[] encryptedStrings;
    private static int connectionMessageIndex;
    private static long seed;
    private static long connectionKeyB;
    private static int encryptedCount;
    /**
     * closedKeyA and closedKeyB come from the same constants as connectionKeyA and connectionKeyB,
     * so both messages are passed the same XOR-combined mask.
     */
    private static long closedKeyA = Long.reverse(7134350734903395020L);
    private static long closedKeyB = Long.reverse(-1585267068834414592L);

    static {
        // Rotates 131072 right by 49. Int shifts use only the low five bits, so this is 131072 >>>
        // 17, which is 1, OR 131072 << 15, which is 2^32 and wraps to 0. The result is index 1 for
        // the connection message.
        connectionMessageIndex = 131072 >>> 49 | 131072 << ~49 + 1;
        connectionKeyA = Long.reverse(7134350734903395020L);
        connectionKeyB = Long.reverse(-1585267068834414592L);
        // Same rotation pattern: 8 >>> 2 is 2 and 8 << 30 wraps to 0, so decryptedCount is 2. The
        // next line gives 2^25 >>> 24 = 2 in the same way, so both arrays hold two entries and
        // only indexes 0 and 1 are valid.
        decryptedCount = (8 >>> 162 | 8 << ~162 + 1) & ~0;
        encryptedCount = (33554432 >>> 56 | 33554432 << ~56 + 1) & ~0;
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        // Must come after the array allocation, because initStrings writes into encryptedStrings.
        initStrings();
    }

    /**
     * The pool is created eagerly from config; getConnection and close both act on this single
     * instance.
     */
    public DatabaseConnector(HikariConfig config) {
        dataSource = new HikariDataSource(config);
    }

    /**
     * Any failure from the pool, checked or not, is wrapped in an SQLException whose message comes
     * from connectionMessage. The outer catch rethrows that SQLException through rethrow, so
     * callers receive it even though the method declares no checked exception.
     */
    public Connection getConnection() {
        try {
            try {
                return dataSource.getConnection();
            } catch (Exception ex) {
                throw new SQLException(connectionMessage(DatabaseConnector.connectionMessageIndex,
                        connectionKeyA ^ connectionKeyB), ex);
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * A second close is rejected: if the pool is already closed this throws IllegalStateException
     * instead of doing nothing.
     */
    public void close() {
        if (dataSource.isClosed()) {
            throw new IllegalStateException(closedMessage(closedMessageIndex, closedKeyA ^ closedKeyB));
        }

        dataSource.close();
    }

    // fills the table of encrypted strings
    private static void initStrings() {
        try {
            seed = 3693918257715232966L;
            long key = seed ^ 0x5de63a6cf041de59L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // Spreads the long into eight bytes, most significant first. Byte i is (key << 8i) >>>
            // 56, so a key of 0x0102030405060708 yields bytes 01 through 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the key is a DESKeySpec built from those eight
            // bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // count is 1, so the loop body runs once with index 0, and the case 0 branch fills
            // both slots of encryptedStrings.
            int count = 1;
            for (int index = 0; index < count; index++) {
                switch (index) {
                    case 0:
                        encryptedStrings[0] = StringTable.decode("", (byte) 76, 68);
                        encryptedStrings[1] = ErrorCodec2.resolve("", (byte) 76, 70);
                        break;
                    case 1:
                        encryptedStrings[0] = TextTable.unpack("", (byte) 76, 67);
                        encryptedStrings[1] = StringTable.unpack("", (byte) 76, 67);
                        break;
                    case 2:
                        encryptedStrings[0] = LabelTable.restore("", (byte) 76, 66);
                        break;
                    case 4:
                        encryptedStrings[0] = PhraseTable.resolve("", (byte) 76, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable undeclared) {
            // A failure here leaves the static initializer; the JVM reports a non-Error failure as
            // ExceptionInInitializerError.
            throw rethrow(undeclared);
        }
    }

    // decrypts and caches the string at the given index; looked up by name from bootstrap
    private static String a(int index, long mask) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's mask is XORed with two constants to recover the key. Each index is
        // decrypted once and then served from decryptedStrings. index must be 0 or 1, the length
        // of both arrays.
        long key = mask ^ 0x57L ^ 0x5de63a6cf041de59L;
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ErrorTable.reveal("", (byte) 81, 69));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Entries are stored as Base64 text. Decoding gives the ciphertext, and the decrypted
            // bytes are read as UTF-8.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    /**
     * Links a MutableCallSite whose target is a static method of this class, found by name with a
     * descriptor from DescriptorTable and adapted with asType to the type the caller asked for. A
     * lookup failure becomes a RuntimeException whose message includes the requested name and
     * type.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(DatabaseConnector.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorTable.reveal("",
                    (byte) 87, 69), DatabaseConnector.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(ErrorTable.resolve("", (byte) 87, 70) + name
                    + MessageTable.decode("", (byte) 87, 68) + type.toString(),
                    e);
        }
    }

    /**
     * Throws its argument unchanged. The unchecked cast to T lets checked exceptions pass without
     * a throws clause, and the RuntimeException return type lets callers write throw rethrow(x),
     * so the compiler treats that path as ending.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Uses cell 0: the first call links the call site through bootstrapHandle and Linkage.site,
     * and later calls reuse it. A LinkageError during linking, including one cached by
     * bootstrapHandle, is stored as well, so every later call rethrows it. invokeExact needs the
     * exact (int, long) String shape that Linkage.site checked. Throwables from the target, such
     * as crypto exceptions, leave unwrapped through pass.
     */
    private static String closedMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the handle to the bootstrap method, looked up with the signature from
     * bootstrapType. Linkage.failure turns reflective failures into the matching LinkageError,
     * which is cached like a success.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(DatabaseConnector.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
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

    private static MethodType stringType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same scheme as closedMessage but in cell 2, so the two messages have separate call sites
     * that share one bootstrap handle.
     */
    private static String connectionMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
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

    // lazily linked call sites and handles, kept once per cell
    private static final class Linkage {
        /**
         * Cell 0 serves closedMessage, cell 1 bootstrapHandle and cell 2 connectionMessage.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only fills an empty cell, so when threads race the first stored result
         * wins. Every caller returns what is in the cell, not its own attempt.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached failure is thrown again on each access; the link is not retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments are the lookup, name and type passed on to bootstrap. The result must be a
         * CallSite whose target type equals that type, otherwise ClassCastException or
         * WrongMethodTypeException is thrown. Errors pass through unchanged, and other throwables
         * become BootstrapMethodError.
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
         * Requires a bootstrap with at least two parameters, the first being a Lookup. It then
         * passes the bootstrap's result through an identity handle of the class in arguments[2],
         * which casts the result to that class.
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
         * A cause that is already a LinkageError is reused. Otherwise the default
         * IncompatibleClassChangeError is replaced by the more specific error for access, a
         * missing method or a missing field. The original cause, or the exception itself if there
         * is none, is attached.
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as DatabaseConnector.rethrow, letting throwables from invokeExact
         * leave without wrapping.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
