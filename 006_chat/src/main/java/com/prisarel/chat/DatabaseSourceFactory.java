/*
 * Supplies the connection settings for a PostgreSQL-kind database source. The factory methods pick
 * a consumer and a ConfigMode2 value for the superclass, and configure fills a HikariConfig with a
 * driver class name, a JDBC URL, the user and the secret. The URL's fixed pieces and the driver
 * name are Base64 strings held in encodedValues. They are decrypted on demand by a static method
 * and cached per index in decodedCache. Each decrypt helper reaches that method through a
 * MethodHandle call site that is linked lazily and stored in a shared atomic cell array. The
 * static initializer must fill encodedValues before any lookup runs.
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

public class DatabaseSourceFactory extends AbstractDatabaseSource {

    /**
     * driverIndex evaluates to 0, since shifting and masking zero stays zero; driverSeed and
     * driverMask are XORed together only when the driver name is requested.
     */
    private static int driverIndex = (0 >>> 158 | 0 << -158) & ~0;; private static long driverSeed = Long.reverse(-2249660270121020388L);; private static long driverMask = Long.reverse(720575940379279360L);
    /**
     * Integer.reverse(536870912) moves bit 29 to bit 2, so the cache holds 4 entries, one for each
     * of the indices 0 to 3 used below.
     */
    private static int cacheSize = Integer.reverse(536870912);
    private static String[] decodedCache = new String[cacheSize];
    private static int encodedSize = Integer.reverse(536870912);
    /**
     * Filled once by initDecryption; the slots line up with decodedCache, so the same index
     * selects the ciphertext and its cached plaintext.
     */
    private static String[] encodedValues = new String[encodedSize];
    private static long keySeed;
    /**
     * Integer.reverse(MIN_VALUE) is 1 and Integer.reverse(-1) is -1, so the prefix lookup uses
     * index 1 & -1 = 1.
     */
    private static int jdbcPrefixIndex = Integer.reverse(Integer.MIN_VALUE);; private static int jdbcPrefixMask = Integer.reverse(-1);; private static long jdbcPrefixSeed = Long.reverse(-1529084329741741028L);
    /**
     * 134217728 is 2^27, so shifting it right by 26 gives 2 and the left shift by 6 overflows to
     * 0; the mask works out to -1, so the middle piece uses index 2.
     */
    private static int jdbcMiddleIndex = 134217728 >>> 26 | 134217728 << ~26 + 1;; private static int jdbcMiddleMask = -1 >>> 23 | -1 << -23;; private static long jdbcMiddleSeed = Long.reverse(-1529084329741741028L);
    /**
     * 402653184 is 3·2^27; shifting it right by 27 (123 mod 32) gives 3 and the left shift by 5
     * overflows to 0, so the suffix piece uses index 3.
     */
    private static int jdbcSuffixIndex = 402653184 >>> 123 | 402653184 << ~123 + 1;; private static long jdbcSuffixSeed = Long.reverse(-1529084329741741028L);

    static {
        // Runs before any factory method, so encodedValues is populated before the first decrypt
        // call; an exception here makes class initialization fail.
        initDecryption();
    }

    /**
     * Private, so instances come only from the three static factories; the superclass is always
     * told BaseConfigKind.PostgreSQL.
     */
    private DatabaseSourceFactory(PluginFacade<?> plugin, ChatConnectionConfig connectionSettings, Consumer<HikariConfig> consumer, ConfigMode2 configMode) { super(BaseConfigKind.PostgreSQL, plugin, connectionSettings, consumer, configMode); }

    /**
     * Builds a MutableCallSite whose target is a static method of this class, found by a decoded
     * name and descriptor and then adapted with asType to the requested type. Any lookup failure
     * is wrapped in a RuntimeException whose message includes the requested name and type.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(DatabaseSourceFactory.class, new String(new byte[] {97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringCipherI.decode("", (byte) 126, 65), DatabaseSourceFactory.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderM.decipher("", (byte) 126, 66) + name + StringDecoderC.unscramble("", (byte) 126, 69) + type.toString(), e);
        }
    }

    /**
     * Same as createWithConsumer with no consumer, so it uses ConfigMode2.FIRST, unlike
     * createDefault, which uses SECOND.
     */
    public static DatabaseSourceFactory create(PluginFacade<?> plugin, ChatConnectionConfig connectionSettings) { return createWithConsumer(plugin, connectionSettings, null); }

    public static DatabaseSourceFactory createDefault(PluginFacade<?> plugin, ChatConnectionConfig connectionSettings) { return new DatabaseSourceFactory(plugin, connectionSettings, null, ConfigMode2.SECOND); }

    public static DatabaseSourceFactory createWithConsumer(PluginFacade<?> plugin, ChatConnectionConfig connectionSettings, Consumer<HikariConfig> consumer) { return new DatabaseSourceFactory(plugin, connectionSettings, consumer, ConfigMode2.FIRST); }

    /**
     * Joins prefix, address, middle, port, suffix and database in that order; the three fixed
     * pieces are decrypted entries 1, 2 and 3.
     */
    @Override protected String buildJdbcUrl(ChatConnectionConfig config) { return decryptJdbcPrefix((jdbcPrefixIndex & jdbcPrefixMask), jdbcPrefixSeed) + config.getAddress() + decryptJdbcMiddle((jdbcMiddleIndex & jdbcMiddleMask), jdbcMiddleSeed) + config.getPort() + decryptJdbcSuffix(jdbcSuffixIndex, jdbcSuffixSeed) + config.getDatabase(); }

    /**
     * Uses entry 0, with the seed passed as driverSeed XOR driverMask.
     */
    @Override protected String getDriverClassName() { return decryptDriverClassName(driverIndex, (driverSeed ^ driverMask)); }

    /**
     * The first call links and decrypts each piece; later calls reuse the cached call sites and
     * the cached strings.
     */
    @Override protected void configure(HikariConfig hikariConfig, ChatConnectionConfig config) { hikariConfig.setDriverClassName(this.getDriverClassName()); hikariConfig.setJdbcUrl(this.buildJdbcUrl(config)); hikariConfig.setUsername(config.getUser()); hikariConfig.setPassword(config.getSecret()); }

    // Looked up by name from the call site bootstrap
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Undoes the XOR layers on the incoming seed to get the 64-bit value the key bytes are cut
        // from.
        long originalSeed = seed ^ 0x50L ^ 0x7cf437d30a0b113L;
        // Decrypts only on a cache miss, so a given index is decrypted at most once per thread
        // that sees the slot empty; later calls return the stored String.
        if (decodedCache[index] == null) {
            Cipher desCipher; SecretKeyFactory factory; try {
                desCipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception noSuchAlgorithm_e) {
                // Failure to obtain the cipher or key factory becomes an unchecked exception, so
                // callers see no checked exception for it.
                throw new RuntimeException(ByteStringDecoder.unmask("", (byte) 47, 68));
            }
            // The key is the seed in big-endian order: key[0] is bits 63–56, and for i = 1 the
            // left shift by 8 followed by >>> 56 leaves bits 55–48, and so on through key[7].
            byte[] key = new byte[8];
            key[0] = (byte) (originalSeed >>> 56);
            for (int i = 1; i < 8; i++) {
                key[i] = (byte) ((originalSeed << (i * 8)) >>> 56);
            }
            DESKeySpec desSecretKey = new DESKeySpec(key);
            IvParameterSpec ivSpec = new IvParameterSpec(new byte[8]);
            desCipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(desSecretKey), ivSpec);
            // The stored text is Base64-decoded first, then decrypted, then read as UTF-8; a wrong
            // seed typically surfaces here as BadPaddingException.
            decodedCache[index] = new String(desCipher.doFinal(Base64.getDecoder().decode(encodedValues[index])), StandardCharsets.UTF_8);
        }
        return decodedCache[index];
    }

    /**
     * Exploits erasure so that any Throwable, checked or not, is thrown unchanged while the
     * compiler treats the call as returning a RuntimeException.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T { throw (T) e; }

    private static void initDecryption() {
        try {
            keySeed = 4046770631727506183L;
            // Cuts the key bytes from the same kind of XOR-reduced seed as the per-call
            // decryption, but with the fixed keySeed value.
            long originalSeed = keySeed ^ 0x7cf437d30a0b113L;
            Cipher desCipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] key = new byte[8];
            key[0] = (byte) (originalSeed >>> 56);
            for (int i = 1; i < 8; i++) {
                key[i] = (byte) ((originalSeed << (i * 8)) >>> 56);
            }
            DESKeySpec desSecretKey = new DESKeySpec(key);
            IvParameterSpec ivSpec = new IvParameterSpec(new byte[8]);
            desCipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(desSecretKey), ivSpec);
            // With limit 1 only case 0 executes, and it fills all four encodedValues slots.
            for (int i = 0, limit = 1; i < limit; i++) {
                String partA;
                String partB;
                String partC;
                String partD;
                switch (i) {
                    case 0:
                        partA = DescriptorDecoder.decode("", (byte) 98, 65);
                        encodedValues[0] = partA;
                        partB = StringCipherB.decode("", (byte) 98, 65);
                        encodedValues[1] = partB;
                        partC = StringCipherN.translate("", (byte) 98, 70);
                        encodedValues[2] = partC;
                        partD = StringDecoderG.decipher("", (byte) 98, 66);
                        encodedValues[3] = partD;
                        break;
                    case 1:
                        partA = StringCipherC.unscramble("", (byte) 98, 69);
                        encodedValues[0] = partA;
                        partB = StringCipherM.unmask("", (byte) 98, 68);
                        encodedValues[1] = partB;
                        partC = StringDecoderHelper6.unscramble("", (byte) 98, 69);
                        encodedValues[2] = partC;
                        partD = StringCipherM.decode("", (byte) 98, 65);
                        encodedValues[3] = partD;
                        break;
                    case 2:
                        partA = StringCipherN.unscramble("", (byte) 98, 69);
                        encodedValues[0] = partA;
                        break;
                    case 4:
                        partA = StringDecoderFive.decipher("", (byte) 98, 66);
                        encodedValues[0] = partA;
                        break;
                    default: break;
                }
            }
        } catch (Throwable t) { throw rethrow(t); }
    }

    /**
     * Uses cell 0 for its call site; the cell numbers are separate from the data index passed in.
     */
    private static String decryptJdbcPrefix(int index, long key) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(0);
        if (cell == null) {
            try {
                // A LinkageError raised while linking is stored instead of the site, so every
                // later call rethrows the same error without retrying.
                cell = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the static types (int, long) returning String to match decryptType
            // exactly, hence the cast and the argument types.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same pattern as decryptJdbcPrefix, but it stores its call site in cell 2.
     */
    private static String decryptJdbcMiddle(int index, long key) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(2);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same pattern, using cell 3.
     */
    private static String decryptJdbcSuffix(int index, long key) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(3);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same pattern, using cell 4; cell 1 is reserved for the bootstrap handle.
     */
    private static String decryptDriverClassName(int index, long key) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(4);
        if (cell == null) {
            try {
                cell = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError e) {
                cell = CallSiteLinkage.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Each cell records either a linked value or the LinkageError from linking, so a success or a
     * failure is remembered permanently.
     */
    private static final class CallSiteLinkage {
        /**
         * Five slots: 0, 2, 3 and 4 for the decrypt call sites and 1 for the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;
        CallSiteLinkage(Object v, LinkageError e) { value = v; error = e; }
        /**
         * compareAndSet lets only the first writer store a cell; a losing racing thread gets back
         * the winner's cell, so all threads share one result.
         */
        static CallSiteLinkage keep(int cell, Object v, LinkageError e) { cells.compareAndSet(cell, null, new CallSiteLinkage(v, e)); return cells.get(cell); }
        Object get() { if (error != null) throw error; return value; }

        /**
         * args are lookup, name and type; the result must be a CallSite whose target type equals
         * args[2], otherwise a ClassCastException or WrongMethodTypeException is raised and
         * wrapped.
         */
        static Object site(MethodHandle boot, Object... args) {
            try {
                Object cs = boot.invokeWithArguments(args);
                if (!(cs instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) cs).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return cs;
            } catch (Error e) { throw e; } catch (Throwable t) { throw new BootstrapMethodError(t); }
        }

        /**
         * Rejects a boot handle with fewer than two parameters or a non-Lookup first parameter,
         * then passes the result through an identity handle of the class in args[2], which casts
         * it to that type.
         */
        static Object constant(MethodHandle boot, Object... args) {
            try {
                if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(boot.invokeWithArguments(args));
            } catch (Error e) { throw e; } catch (Throwable t) { throw new BootstrapMethodError(t); }
        }

        /**
         * Prefers a LinkageError cause, and otherwise maps access, method and field lookup
         * failures to the matching Error, falling back to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError f = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) f = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) f = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) f = new NoSuchFieldError(e.getMessage());
            f.initCause(e.getCause() == null ? e : e.getCause());
            return f;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T) t; }
    }

    /**
     * Looks up the bootstrap method once; whether it succeeds or fails, the outcome is kept in
     * cell 1 and replayed on later calls.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(1);
        if (cell == null) {
            LinkageError err = null; MethodHandle mh = null;
            try {
                mh = MethodHandles.lookup().findStatic(DatabaseSourceFactory.class, "", bootstrapType());
            } catch (ReflectiveOperationException e) { err = CallSiteLinkage.failure(e); }
            catch (LinkageError e) { err = e; }
            cell = CallSiteLinkage.keep(1, mh, err);
        }
        return (MethodHandle) cell.get();
    }

    /**
     * (Lookup, String, MethodType) returning Object, matching bootstrap's signature.
     */
    private static MethodType bootstrapType() { return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class); }
    /**
     * (int, long) returning String, matching a and the type that site() checks the linked target
     * against.
     */
    private static MethodType decryptType() { return MethodType.methodType(String.class, int.class, long.class); }

}
