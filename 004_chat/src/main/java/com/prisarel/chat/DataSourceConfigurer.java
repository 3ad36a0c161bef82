/*
 * Configures a Hikari connection pool by setting the driver class, a JDBC URL and the username and
 * password on a HikariConfig. The URL is stored text fragments with the host, port and database
 * from ConnectionSettings placed between them. The driver name and URL fragments are held as
 * Base64 ciphertext that the static initializer loads, and `a` decrypts each one on first use and
 * caches the plain text by index. Each fragment accessor reaches `a` through a call site that a
 * bootstrap handle builds once; CallSiteCache cells keep that call site, or the linkage error it
 * raised, for all later calls. The static initializer must finish before any accessor runs,
 * because `a` reads the ciphertext array it fills.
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
 * Factory methods pick the config mode; every instance passes ChannelMode.DEFAULT to the
 * superclass.
 */
public class DataSourceConfigurer extends AbstractDatabaseConnector {

    private static final int driverIndex = 0 >>> 253 | 0 << -253;
    private static final int urlPrefixIndex = (Integer.MIN_VALUE >>> 223 | Integer.MIN_VALUE << -223) & ~0;
    private static final int urlPrefixMask = (-1 >>> 50 | -1 << -50) & ~0;
    private static final int hostSuffixIndex = (2 >>> 192 | 2 << ~192 + 1) & ~0;
    private static final int portSuffixIndex = (98304 >>> 15 | 98304 << -15) & ~0;
    private static final int decryptedCount = 67108864 >>> 88 | 67108864 << -88;
    private static final int encryptedCount = 2097152 >>> 115 | 2097152 << ~115 + 1;
    /**
     * Plain-text cache, indexed in parallel with encryptedStrings2; a null slot means that entry
     * has not been decrypted yet.
     */
    private static final String[] decryptedStrings2 = new String[decryptedCount];
    private static final String[] encryptedStrings2 = new String[encryptedCount];
    /**
     * Key parts are bit-reversed once at class load and combined by XOR at the call sites, so the
     * long that reaches `a` is never a single stored constant.
     */
    private static long driverKeyHigh = Long.reverse(-1681537092580855336L);
    private static long driverKeyLow = Long.reverse(-8791026472627208192L);
    private static long urlPrefixKey = Long.reverse(7974180508501488088L);
    private static long hostSuffixKeyA = Long.reverse(-1681537092580855336L);
    private static long hostSuffixKeyB = Long.reverse(-8791026472627208192L);
    private static long portSuffixKey = Long.reverse(7974180508501488088L);
    private static long desKeySeed = 0L;

    static {
        // Runs once at class load; if it fails, the rethrown throwable makes class initialization
        // fail, so no accessor can run.
        initEncryptedStrings();
    }

    private static void initEncryptedStrings() {
        try {
            desKeySeed = 1985181533507392791L;
            // The same XOR constant appears in `a`, so both derive DES keys the same way.
            long key = desKeySeed ^ 0x96641a9f2a0d6f8aL;
            Cipher des = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[55 - 47];
            // Builds the key big-endian: byte 0 is bits 63 to 56, and byte i is found by shifting
            // left 8*i bits and keeping the top 8, so i = 1 gives bits 55 to 48.
            keyBytes[0] = (byte) (key >>> 56);

            for (int i = 1; i < 88 - 80; ++i) {
                keyBytes[i] = (byte) (key << i * (14 - 6) >>> 56);
            }

            des.init(193 - 191, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[1 << 3]));

            // With n set to 1, the loop body runs once with i = 0.
            int n = 1;
            for (int i = 0; i < n; i++) {
                switch (i) {
                    case 0:
                        // Fills the ciphertext slots that `a` later Base64-decodes and decrypts by
                        // index.
                        encryptedStrings2[0] = StringDecoder4.decrypt("", (byte) 66, 68);
                        encryptedStrings2[1] = StringDecoderA.decode("", (byte) 66, 67);
                        encryptedStrings2[2] = ErrorCodec.unscramble("", (byte) 66, 69);
                        encryptedStrings2[3] = StringDecoder15.unscramble("", (byte) 66, 69);
                        break;
                    case 1:
                        encryptedStrings2[0] = StringDecoder1.reveal("", (byte) 66, 65);
                        encryptedStrings2[1] = StringDecoder13.unscramble("", (byte) 66, 69);
                        encryptedStrings2[2] = StringDecoder16.decrypt("", (byte) 66, 68);
                        encryptedStrings2[3] = ByteStringDecoder.decode("", (byte) 66, 67);
                        break;
                    case 2:
                        encryptedStrings2[0] = StringDecoder8.reveal("", (byte) 66, 65);
                        break;
                    default:
                        break;
                    case 4:
                        encryptedStrings2[0] = StringDecoder10.unscramble("", (byte) 66, 69);
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Passes the original throwable on without wrapping it, even a checked one.
            throw rethrow(thrown);
        }
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Private so that instances come only from the factory methods, which fix the ConfigMode and
     * the optional pool customizer.
     */
    private DataSourceConfigurer(PluginBridge<?> core, ConnectionSettings profileReader, Consumer<HikariConfig> settings, ConfigMode mode) {
        super(ChannelMode.DEFAULT, core, profileReader, settings, mode);
    }

    public static DataSourceConfigurer create(PluginBridge<?> core, ConnectionSettings profileReader) {
        // Passes a null customizer; the superclass decides how to treat null.
        return create(core, profileReader, null);
    }

    public static DataSourceConfigurer create(PluginBridge<?> core, ConnectionSettings profileReader, Consumer<HikariConfig> settings) {
        return new DataSourceConfigurer(core, profileReader, settings, ConfigMode.PRIMARY);
    }

    public static DataSourceConfigurer createSecondary(PluginBridge<?> core, ConnectionSettings profileReader) {
        // Secondary instances never take a customizer.
        return new DataSourceConfigurer(core, profileReader, null, ConfigMode.SECONDARY);
    }

    @Override
    protected void configurePool(HikariConfig config, ConnectionSettings profileReader) {
        // Uses the overridden accessors, so the driver name and URL are decrypted on the first
        // pool configuration and come from the cache after that.
        config.setDriverClassName(this.driverClassName());
        config.setJdbcUrl(this.resolveJdbcUrl(profileReader));
        config.setUsername(profileReader.getUsername());
        config.setPassword(profileReader.getPassword());
    }

    @Override
    protected String driverClassName() {
        return __decryptDriverClass(driverIndex, driverKeyHigh ^ driverKeyLow);
    }

    @Override
    protected String resolveJdbcUrl(ConnectionSettings profileReader) {
        // Joins the pieces in a fixed order: prefix, host, host suffix, port, port suffix,
        // database. The port is appended as whatever getPort returns, and nothing here checks a
        // part for null or empty.
        return __decryptUrlPart(urlPrefixIndex & urlPrefixMask, urlPrefixKey)
            + profileReader.getHost()
            + __decryptHostSuffix(hostSuffixIndex, hostSuffixKeyA ^ hostSuffixKeyB)
            + profileReader.getPort()
            + __decryptPortSuffix(portSuffixIndex, portSuffixKey)
            + profileReader.getDatabase();
    }

    private static Object __bsmDynamic(MethodHandles.Lookup caller, String name, MethodType type) {
        try {
            // Finds a static method of this class by a name built from bytes and a descriptor
            // decoded at run time, adapts it to the requested call-site type and wraps it in a
            // MutableCallSite.
            return new MutableCallSite(caller.findStatic(DataSourceConfigurer.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderC.decode("", (byte) 91, 67), DataSourceConfigurer.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup failure becomes an unchecked error whose message carries the requested
            // name and type.
            throw new RuntimeException(MessageStringDecrypter.decrypt("", (byte) 91, 68) + name + MessageFormatter.restore("", (byte) 91, 66) + type.toString(), e);
        }
    }

    // Named "a" because the bootstrap method looks it up by that name.
    private static String a(int index, long keyRaw) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Combines the caller's key with two fixed values; each accessor passes its own key, so a
        // wrong index or key pair breaks decryption for that fragment.
        long key = keyRaw ^ 0x61L ^ 0x96641a9f2a0d6f8aL;
        // Decrypts lazily and caches the result. Two threads can both decrypt the same slot, which
        // only repeats work because both store the same text.
        if (decryptedStrings2[index] == null) {
            Cipher des;
            SecretKeyFactory skf;
            try {
                des = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // The original exception is dropped here, so the message is the only clue.
                throw new RuntimeException(MessageStringDecrypter.decode("", (byte) 121, 67));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE; the all-zero IV has to match the IV used when the
            // ciphertext was made.
            des.init(2, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decryptedStrings2[index] = new String(des.doFinal((Base64.getDecoder()).decode(encryptedStrings2[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings2[index];
    }

    /**
     * Standard bootstrap shape: lookup, name and call-site type, returning Object.
     */
    private static MethodType __bsmType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    /**
     * Holds one resolved value or one linkage error per fixed cell index: 0 and 2 to 4 are the
     * fragment call sites and 1 is the bootstrap handle.
     */
    private static final class CallSiteCache {

        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(126 ^ 123);

        final Object value;

        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int cell, Object handle, LinkageError failure) {
            // Only the first writer wins; a thread that loses the race gets the stored entry, so
            // every caller sees the same call site or error.
            cells.compareAndSet(cell, null, new CallSiteCache(handle, failure));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                // A failure is cached, so every later call throws the same error instead of trying
                // to link again.
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle target, Object... args) {
            try {
                Object result = target.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The target must have exactly the requested type (args[2]), because callers use
                // invokeExact, which rejects any other signature.
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                // BootstrapMethodError is a LinkageError, so callers that catch LinkageError also
                // cache failures wrapped here.
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle target, Object... args) {
            try {
                if (target.type().parameterCount() < ((40 << 2) & 98) >>> 4 || target.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[1 << 1]).invoke(target.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException cause) {
            // Unwraps a LinkageError that is already the cause. Otherwise it maps the reflective
            // exception to the matching error subtype, with IncompatibleClassChangeError as the
            // fallback.
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            LinkageError error = (new IncompatibleClassChangeError(cause.getMessage()));
            if (cause instanceof IllegalAccessException) {
                error = (new IllegalAccessError(cause.getMessage()));
            }
            if (cause instanceof NoSuchMethodException) {
                error = (new NoSuchMethodError(cause.getMessage()));
            }
            if (cause instanceof NoSuchFieldException) {
                error = (new NoSuchFieldError(cause.getMessage()));
            }
            // Keeps the deepest known cause for diagnosis.
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        /**
         * Rethrows checked throwables from invokeExact unchanged, which lets the accessors keep
         * undeclared signatures.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    private static String __decryptDriverClass(int _index, long _key) {
        // Cell 0 belongs only to this accessor; the other accessors use cells 2 to 4 in the same
        // pattern.
        CallSiteCache site = CallSiteCache.cells.get(0);
        if (site == null) {
            try {
                // Bootstraps with this class's lookup and the (int, long) to String type, so the
                // call site's target matches the invokeExact below.
                site = CallSiteCache.keep(0, CallSiteCache.site(__bsm_stub(), MethodHandles.lookup(), "", __type_decryptString()), null);
            } catch (LinkageError e) {
                site = CallSiteCache.keep(0, null, e);
            }
        }

        try {
            // The cast to String and the exact argument types must stay as they are, or
            // invokeExact throws WrongMethodTypeException.
            return (String) ((CallSite) site.get()).getTarget().invokeExact(_index, _key);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }


    private static MethodHandle __bsm_stub() {
        CallSiteCache site = CallSiteCache.cells.get(1);
        if (site == null) {
            try {
                // Resolves the bootstrap handle once; each fragment accessor shares it through
                // cell 1.
                site = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(DataSourceConfigurer.class, "", __bsmType()), null);
            } catch (ReflectiveOperationException e) {
                // Turns reflective exceptions into LinkageErrors so that they are cached and
                // rethrown the same way as linkage failures.
                site = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
            } catch (LinkageError e) {
                site = CallSiteCache.keep(1, null, e);
            }
        }
        return (MethodHandle) site.get();
    }

    private static MethodType __type_decryptString() {
        // Shared by all four accessors and checked in CallSiteCache.site against each call site's
        // target.
        return MethodType.methodType(String.class, int.class, long.class);
    }

    private static String __decryptUrlPart(int _index, long _key) {
        // Same pattern as the driver accessor, with cell 2 for the URL prefix.
        CallSiteCache site = CallSiteCache.cells.get(2);
        if (site == null) {
            try {
                site = CallSiteCache.keep(2, CallSiteCache.site(__bsm_stub(), MethodHandles.lookup(), "", __type_decryptString()), null);
            } catch (LinkageError e) {
                site = CallSiteCache.keep(2, null, e);
            }
        }

        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(_index, _key);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    private static String __decryptHostSuffix(int _index, long _key) {
        // Cell 3 is for the host suffix; the caller XORs two key fields into _key.
        CallSiteCache site = CallSiteCache.cells.get(3);
        if (site == null) {
            try {
                site = CallSiteCache.keep(3, CallSiteCache.site(__bsm_stub(), MethodHandles.lookup(), "", __type_decryptString()), null);
            } catch (LinkageError e) {
                site = CallSiteCache.keep(3, null, e);
            }
        }

        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(_index, _key);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    private static String __decryptPortSuffix(int _index, long _key) {
        // Cell 4 is for the port suffix, the last stored fragment before the database name.
        CallSiteCache site = CallSiteCache.cells.get(4);
        if (site == null) {
            try {
                site = CallSiteCache.keep(4, CallSiteCache.site(__bsm_stub(), MethodHandles.lookup(), "", __type_decryptString()), null);
            } catch (LinkageError e) {
                site = CallSiteCache.keep(4, null, e);
            }
        }

        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(_index, _key);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }
}
