/*
 * Wraps a Hikari data source built from the given config, handing out connections and closing it
 * once, with its error messages stored as encoded text that is decrypted on first use. Messages
 * are fetched through invokeDecrypt and invokeDecryptAlt, which lazily link a mutable call site
 * via a bootstrap method found by reflection, then invoke its target with an index and a key. That
 * target decrypts encryptedStrings[i] and caches the result in decryptedCache, so the static
 * initializer must fill encryptedStrings before any message is needed. Linking results and
 * failures are stored once in a shared atomic array and reused by every later call.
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
 * Lombok generates getDataSource(), giving callers direct access to the underlying pool.
 */
@Getter
public class ConnectionPool {

    private final HikariDataSource dataSource;

    public ConnectionPool(HikariConfig config) {
        this.dataSource = new HikariDataSource(config);
    }

    public void close() {
        // A second close is refused: it throws IllegalStateException instead of being ignored,
        // with the message obtained through the first call site.
        if (dataSource.isClosed()) throw new IllegalStateException(invokeDecrypt(firstSiteIndex, seedMask ^ keyMaskA));
        dataSource.close();
    }

    public Connection getConnection() {
        try {
            try {
                // Any failure from the pool, checked or not, is wrapped in an SQLException that
                // keeps the original as its cause.
                return dataSource.getConnection();
            } catch (Exception e) {
                throw new SQLException(invokeDecryptAlt(secondSiteIndex, keyMaskC ^ keyMaskB), e);
            }
        } catch (Throwable t) {
            // rethrow lets the checked SQLException leave a method that declares none, so callers
            // that need it must catch it without compiler help.
            throw rethrow(t);
        }
    }

    // encrypted strings

    private static int cacheLength, encryptedLength;
    /**
     * Masks combined by XOR into the key argument passed to each decryption; keySeed is only set
     * later, inside initEncryptedStrings.
     */
    private static long keyMaskA, keyMaskB, keyMaskC, seedMask, keySeed;
    /**
     * Indices into encryptedStrings and decryptedCache for the two messages.
     */
    private static int firstSiteIndex = 0x0, secondSiteIndex = 0x1;
    private static String[] encryptedStrings, decryptedCache;
    static {
        { keyMaskA = Long.reverse(-1729382256910270464L); }
        { keyMaskB = Long.reverse(-1729382256910270464L); }
        { keyMaskC = Long.reverse(-6858692355440049478L); }
        { seedMask = Long.reverse(-6858692355440049478L); }
        { cacheLength = 0x2; }
        { encryptedLength = 0x2; }
        // Both arrays must exist before initEncryptedStrings runs, since it writes into
        // encryptedStrings by index.
        decryptedCache = new String[cacheLength];
        encryptedStrings = new String[encryptedLength];
        initEncryptedStrings();
    }

    private static void initEncryptedStrings() {
        try {
            keySeed = 6719637009954016005L;

            // Same key derivation as in a: the seed is XORed with a fixed mask before its bytes
            // are taken.
            long k = keySeed ^ 0x71cc0788f3106614L;
            Cipher c;
            SecretKeyFactory f;
            byte[] algorithm = {};
            c = Cipher.getInstance(new String(algorithm, StandardCharsets.UTF_8));
            f = SecretKeyFactory.getInstance(new String(algorithm, StandardCharsets.UTF_8));
            byte[] kv = new byte[8];
            // Bytes are taken big-endian: for k = 0x0102030405060708 the array becomes 1, 2, 3, 4,
            // 5, 6, 7, 8.
            kv[0] = (byte) (k >>> 56);
            for (int i = 1; i < 8; i++)
                kv[i] = (byte) (k << i * 8 >>> 56);
            DESKeySpec dks = new DESKeySpec(kv);
            // Mode 2 is Cipher.DECRYPT_MODE; the cipher built here is a local and is not kept, so
            // any setup failure surfaces during class initialization.
            c.init(2, f.generateSecret(dks), new IvParameterSpec(new byte[8]));

            int count = 1;
            // With count at 1 only the first case runs, filling both entries of encryptedStrings.
            for (int si = 0; si < count; si++) {
                switch (si) {
                    case 0x0: {
                        encryptedStrings[0x0] = TextDecoder.decode("", (byte) 118, 66);
                        encryptedStrings[0x1] = TextUnpacker.decode("", (byte) 118, 69);
                        break;
                    }
                    case 0x1: {
                        encryptedStrings[0x0] = StringUnpacker.decode("", (byte) 118, 70);
                        encryptedStrings[0x1] = StringUnmasker.decode("", (byte) 118, 67);
                        break;
                    }
                    case 0x2: {
                        encryptedStrings[0x0] = TextUnmasker.decode("", (byte) 118, 70);
                        break;
                    }
                    case 0x4: {
                        encryptedStrings[0x0] = CharDecoder.decode("", (byte) 118, 68);
                        break;
                    }
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // looked up by its name from the bootstrap method
    private static String a(int i, long k) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with two fixed values before use, so callers pass a masked key
        // rather than the key itself.
        k ^= 0x17L;
        k ^= 0x71cc0788f3106614L;
        // A message is decrypted once per index under this check; two threads arriving first
        // together may both decrypt and write the same text.
        if(decryptedCache[i] == null) {
            Cipher c;
            SecretKeyFactory f;
            try {
                byte[] algorithm = {};
                c = Cipher.getInstance(new String(algorithm, StandardCharsets.UTF_8));
                f = SecretKeyFactory.getInstance(new String(algorithm, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A missing algorithm becomes an unchecked RuntimeException with its own decoded
                // message.
                throw new RuntimeException(CharUnpacker.decode("", (byte) 56, 68));
            }
            byte[] kv = new byte[8];
            kv[0] = (byte) (k >>> 56);
            for (int j = 1; j < 8; j++)
                kv[j] = (byte) (k << j * 8 >>> 56);
            DESKeySpec dks = new DESKeySpec(kv);
            c.init(2, f.generateSecret(dks), new IvParameterSpec(new byte[8]));
            // Stored text is Base64, decoded to bytes, decrypted, then read as UTF-8.
            decryptedCache[i] = new String(c.doFinal(Base64.getDecoder().decode(encryptedStrings[i])), StandardCharsets.UTF_8);
        }
        return decryptedCache[i];
    }

    private static String invokeDecrypt(int i, long k) {
        // Slot 0 holds the linked call site for this method; slot 1 holds the bootstrap handle and
        // slot 2 the site for invokeDecryptAlt.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0x0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0x0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type()), null);
            } catch (LinkageError error) {
                // A linkage failure is stored too, so later calls rethrow the same error without
                // retrying.
                linked = CallSiteLinkage.keep(0x0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) -> String shape, which site has already
            // checked against type().
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, k);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same as invokeDecrypt but linked through its own slot, giving a separate call site for the
     * second message.
     */
    private static String invokeDecryptAlt(int i, long k) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0x2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0x2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", type()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0x2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(i, k);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * T is inferred as RuntimeException at call sites, so any Throwable escapes unchecked; the
     * return type lets callers write throw rethrow(t) to end the flow.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    private static final class CallSiteLinkage {
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        Object get() {
            if (error != null) throw error;
            return value;
        }

        static CallSiteLinkage keep(int i, Object value, LinkageError error) {
            // compareAndSet keeps only the first stored result; a thread that loses the race gets
            // the winner's entry back.
            cells.compareAndSet(i, null, new CallSiteLinkage(value, error));
            return cells.get(i);
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) throw new ClassCastException();
                // The site's target type must equal the requested MethodType passed as the third
                // argument.
                if (!((CallSite) site).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                // Errors pass through unchanged; any other exception becomes a
                // BootstrapMethodError.
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Requires a bootstrap with at least two parameters and a Lookup first; the result
                // is cast to the class given as args[2].
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Three slots, each filled at most once through keep.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(0x3);

        /**
         * Maps a reflective exception to the matching LinkageError, e.g. NoSuchMethodException to
         * NoSuchMethodError, defaulting to IncompatibleClassChangeError; a cause that is already a
         * LinkageError is returned as is.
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
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    // binds the decryption method to a mutable call site of the requested type
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Finds a static method of this class by a name and descriptor built at run time, then
            // adapts it to the requested type so the call site matches type().
            return new MutableCallSite(lookup.findStatic(ConnectionPool.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(ByteDecoder.decode("", (byte) 4, 67),
                            ConnectionPool.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // The failure message includes the requested name and type.
            throw new RuntimeException(ByteUnpacker.decode("", (byte) 4, 70) + name
                    + StringUnpacker.decodeMessage("", (byte) 4, 69) + type.toString(), e);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // The bootstrap handle is looked up once and cached in slot 1, failures included.
        CallSiteLinkage i = CallSiteLinkage.cells.get(0x1);
        if (i == null) {
            try {
                // The looked-up method must have the bType() signature (Lookup, String,
                // MethodType) -> Object, the same as bootstrap.
                MethodHandle b = MethodHandles.lookup().findStatic(ConnectionPool.class, "", bType());
                i = CallSiteLinkage.keep(0x1, b, null);
            } catch (ReflectiveOperationException e) {
                i = CallSiteLinkage.keep(0x1, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                i = CallSiteLinkage.keep(0x1, null, e);
            }
        }
        return (MethodHandle) i.get();
    }

    // type for bootstrap
    private static MethodType bType() {
        Class<?>[] p = new Class<?>[0x3];
        p[0x0] = MethodHandles.Lookup.class;
        p[0x1] = String.class;
        p[0x2] = MethodType.class;
        return MethodType.methodType(Object.class, p);
    }

    /**
     * Shape of every decryption call: (int index, long key) -> String.
     */
    private static MethodType type() {
        Class<?>[] p = new Class<?>[0x2];
        p[0x0] = int.class;
        p[0x1] = long.class;
        return MethodType.methodType(String.class, p);
    }
}
