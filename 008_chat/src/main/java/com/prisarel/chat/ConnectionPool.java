/*
 * Wraps a Hikari data source and builds its two error messages only when they are needed. A
 * message is fetched through a mutable call site that bootstrap binds at run time to the static
 * decrypting method. That method Base64-decodes a stored ciphertext, decrypts it with a DES key
 * made from a 64-bit value and caches the text. The static initializer must finish first, because
 * it sets the key parts, sizes the plaintext and ciphertext arrays and fills the ciphertexts.
 * Linked call sites, the bootstrap handle and any linkage failure are cached in CallSiteLinkage,
 * so linking is tried once per slot.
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

/**
 * Wraps a Hikari data source that hands out database connections.
 */
@Getter
public class ConnectionPool {

    /**
     * Created from the given config in the constructor and shut by close; every connection comes
     * from it.
     */
    private final HikariDataSource dataSource;
    /**
     * Combined as connectionKeyPart ^ connectionKeyMask into the key for the connection failure
     * message; set in the static block.
     */
    private static long connectionKeyPart;
    private static int connectionMessageIndex;
    /**
     * Integer.reverse(0) is 0, so the closed-pool message uses slot 0.
     */
    private static int closedMessageIndex = Integer.reverse(0);
    private static long seed;
    /**
     * Plaintext cache indexed like encryptedStrings; a null slot means the text has not been
     * decrypted yet.
     */
    private static String[] decryptedStrings;
    private static int decryptedCount;
    private static long connectionKeyMask;
    /**
     * Uses the same reversed constants as the connection key parts, so both messages are decrypted
     * with the same key value and differ only by index.
     */
    private static long closedKeyPart = Long.reverse(-3120128154221586797L);
    private static String[] encryptedStrings;
    private static int encryptedCount;
    private static long closedKeyMask = Long.reverse(1873497444986126336L);

    public ConnectionPool(HikariConfig configuration) {
        dataSource = new HikariDataSource(configuration);
    }

    public Connection getConnection() {
        try {
            try {
                return dataSource.getConnection();
            } catch (Exception e) {
                // The message is resolved only on this failure path, and the original exception is
                // kept as the cause.
                throw new SQLException(connectionErrorMessage(connectionMessageIndex,
                        connectionKeyPart ^ connectionKeyMask), e);
            }
        } catch (Throwable undeclared) {
            // Lets the checked SQLException leave a method that declares none.
            throw rethrow(undeclared);
        }
    }

    public void close() {
        if (dataSource.isClosed()) {
            // Closing twice is an error, not a no-op.
            throw new IllegalStateException(closedPoolMessage(closedMessageIndex, closedKeyPart ^ closedKeyMask));
        }
        dataSource.close();
    }

    static {
        // Shift counts use only their low five bits: 4 >>> 162 is 4 >>> 2 = 1, and ~162 + 1 = -162
        // masks to 30, so 4 << 30 overflows to 0; the index is 1.
        connectionMessageIndex = 4 >>> 162 | 4 << ~162 + 1;
        connectionKeyPart = Long.reverse(-3120128154221586797L);
        connectionKeyMask = Long.reverse(1873497444986126336L);
        // Bit 30 reversed lands on bit 1, so both arrays get length 2, one slot per message.
        decryptedCount = Integer.reverse(1073741824);
        encryptedCount = Integer.reverse(1073741824);
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        // Must run after the arrays exist, since it writes into encryptedStrings.
        loadEncryptedStrings();
    }

    private static void loadEncryptedStrings() {
        try {
            seed = -3933129522835567317L;
            long key = seed ^ 0x37794c30be9b573L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                // Shifting left by 8i and then right by 56 isolates byte i counted from the top,
                // so a key 0x0102030405060708 yields bytes 01 through 08 in order.
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With count 1 the loop body runs once with index 0, which fills both ciphertext
            // slots.
            int count = 1;
            for (int index = 0; index < count; index++) {
                switch (index) {
                    case 0:
                        encryptedStrings[0] = PrimaryStringDecoder.decode("", (byte) 94, 69);
                        encryptedStrings[1] = SecondaryStringDecoder.decode("", (byte) 94, 65);
                        break;
                    case 1:
                        encryptedStrings[0] = AlternateStringDecoder.decode("", (byte) 94, 67);
                        encryptedStrings[1] = FallbackStringDecoder.decode("", (byte) 94, 67);
                        break;
                    case 2:
                        encryptedStrings[0] = SharedStringDecoder.decode("", (byte) 94, 70);
                        break;
                    case 4:
                        encryptedStrings[0] = ExtraStringDecoder.decode("", (byte) 94, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Looked up by its name "a" from the bootstrap method; decrypts and caches one message.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key passed in is not used directly; it is first XORed with two constants, and the
        // result is split into key bytes below.
        long derivedKey = key ^ 0x58L ^ 0x37794c30be9b573L;
        // Decryption happens once per index; later calls return the cached text.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(SharedStringDecoder.decode("", (byte) 24, 70));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (derivedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (derivedKey << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64, decoded to ciphertext before decrypting, and the
            // plaintext is read as UTF-8.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    /**
     * Called with the caller's lookup, requested name and type. It resolves the decrypting static
     * method by a name and descriptor built here, adapts it with asType to the requested type and
     * returns it in a MutableCallSite. A failed lookup becomes a RuntimeException that names the
     * requested name and type.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ConnectionPool.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorStringDecoder.decode("", (byte) 14, 70),
                            ConnectionPool.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(ErrorTextDecoder.decode("", (byte) 14, 70) + name
                    + MessagePartDecoder.decode("", (byte) 14, 68) + type.toString(), e);
        }
    }

    /**
     * T is inferred as RuntimeException at each call, so the compiler asks for no throws clause,
     * and the unchecked cast lets any throwable pass unchanged. The method never returns; its
     * return type lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String closedPoolMessage(int index, long key) {
        // Cell 0 holds the linked site for this message. The first caller links it and stores
        // either the site or the LinkageError, so a failed link is rethrown on every later call
        // instead of being retried.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the exact (int, long) to String shape; the cast and the argument
            // types supply it, and site checked the target against decryptType.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the bootstrap handle shared by both message methods; a reflective failure
        // is stored as the matching LinkageError.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ConnectionPool.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException throwable) {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(throwable));
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(1, null, error);
            }
        }

        return (MethodHandle) linkage.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decryptType() {
        Class<?>[] parameters = new Class<?>[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    private static String connectionErrorMessage(int index, long key) {
        // Same scheme as closedPoolMessage, using cell 2.
        CallSiteLinkage slot = CallSiteLinkage.cells.get(2);
        if (slot == null) {
            try {
                slot = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                slot = CallSiteLinkage.keep(2, null, error);
            }
        }

        try {
            return (String) ((CallSite) slot.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Memo entry for one lazily linked value, holding either the value or the LinkageError raised
     * while linking it.
     */
    private static final class CallSiteLinkage {
        /**
         * Three slots: 0 for the closed-pool message site, 1 for the bootstrap handle, 2 for the
         * connection-failure message site.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int i, Object target, LinkageError error) {
            // compareAndSet keeps the first stored entry, so threads that race here all return the
            // same one, even if each linked its own.
            cells.compareAndSet(i, null, new CallSiteLinkage(target, error));
            return cells.get(i);
        }

        Object get() { if (this.error != null) throw this.error; return this.value; }

        static Object site(MethodHandle bootstrap, Object... args) {
            try { Object site = bootstrap.invokeWithArguments(args);
                // args[2] is the requested MethodType. A site of another type raises
                // WrongMethodTypeException and a non-CallSite result raises ClassCastException;
                // the catch below wraps both as BootstrapMethodError, while Errors pass through
                // unwrapped.
                if (site instanceof CallSite && ((CallSite) site).getTarget().type().equals(args[2])) return site;
                throw site instanceof CallSite ? new WrongMethodTypeException() : new ClassCastException();
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            } }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try { if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    // Runs the bootstrap and passes its result through an identity handle of the
                    // class in args[2], which casts it to that type.
                    return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            } }

        static LinkageError failure(ReflectiveOperationException throwable) {
            // A LinkageError cause is returned as is; otherwise the exception maps to the nearest
            // error, so a NoSuchMethodException without a cause becomes a NoSuchMethodError whose
            // cause is that exception.
            if (throwable.getCause() instanceof LinkageError) return (LinkageError) throwable.getCause();
            LinkageError error = new IncompatibleClassChangeError(throwable.getMessage());
            if (throwable instanceof IllegalAccessException) error = new IllegalAccessError(throwable.getMessage());
            if (throwable instanceof NoSuchMethodException) error = new NoSuchMethodError(throwable.getMessage());
            if (throwable instanceof NoSuchFieldException) error = new NoSuchFieldError(throwable.getMessage());
            error.initCause(throwable.getCause() == null ? throwable : throwable.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T { throw (T) throwable; }
    }
}
