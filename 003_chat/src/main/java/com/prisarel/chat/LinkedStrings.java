/*
 * Decrypts a small table of encoded strings and serves them through a cached method-handle call
 * site. The static initializer allocates the tables, has loadEncoded fill the encoded table, then
 * calls linkSite, which builds a MutableCallSite through bootstrap once and invokes its target
 * with an index and a salt. The private a method turns one entry into plaintext with a key derived
 * from the salt and caches it. CallSiteCache keeps each linked handle or linkage error in a shared
 * atomic array, so every later call reuses the first outcome.
 */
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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Decifra sob demanda as strings da tabela e as expõe por meio de um call site
 * ligado em tempo de execução.
 */
public class LinkedStrings {

    public static final long startTime;
    public static final String LABEL;
    public static final int MASK, COUNT;

    /**
     * Integer.reverse moves MIN_VALUE's single top bit down to bit 0, so both tables get length
     * one.
     */
    private static int decodedLength = Integer.reverse(Integer.MIN_VALUE);
    private static String[] decoded;
    private static long keySeed;
    private static int countSeed;
    private static long labelKeyRight;
    private static int labelIndex;
    private static String[] encoded;
    private static int encodedLength = Integer.reverse(Integer.MIN_VALUE);
    /**
     * Int shift counts are taken mod 32, so this is a rotate right by 13 of 8192 (141 mod 32 = 13,
     * -141 mod 32 = 19); the & ~0 leaves the result unchanged.
     */
    private static int maskSeed = (8192 >>> 141 | 8192 << -141) & ~0;
    private static long labelKeyLeft;

    static {
        labelIndex = Integer.reverse(0);
        labelKeyLeft = Long.reverse(-4138349108622924127L);
        labelKeyRight = Long.reverse(5764607523034234880L);
        // Same rotate pattern, here right by 14, since 206 mod 32 = 14 and -206 mod 32 = 18.
        countSeed = 98304 >>> 206 | 98304 << -206;
        // Both tables must exist before loadEncoded writes into encoded and before linkSite reads
        // from it, so these allocations come first.
        decoded = new String[decodedLength];
        encoded = new String[encodedLength];
        loadEncoded();
        MASK = maskSeed;
        // LABEL is resolved only after loadEncoded has filled the table; its salt is the XOR of
        // the two reversed key halves.
        LABEL = linkSite(labelIndex, labelKeyLeft ^ labelKeyRight);
        COUNT = countSeed;
        startTime = System.currentTimeMillis();
    }

    private static void loadEncoded() {
        try {
            keySeed = -8833916245447964317L;
            long k = keySeed ^ 0xE917539202E704F7L;
            String algo = new String(new byte[]{}, StandardCharsets.UTF_8);
            Cipher dc = Cipher.getInstance(algo);
            SecretKeyFactory skf = SecretKeyFactory.getInstance(algo);
            // chave de 8 bytes, do byte mais alto para o mais baixo
            byte[] k2 = new byte[8];
            // Byte 0 is the top eight bits of k; each later byte i comes from shifting k left by
            // 8*i and then right by 56, e.g. i = 1 keeps bits 55 to 48.
            k2[0] = (byte) (k >>> 56);
            for (int i = 1; i < 8; i++) k2[i] = (byte) ((k << 8 * i) >>> 56);
            DESKeySpec ks = new DESKeySpec(k2);
            SecretKey key = skf.generateSecret(ks);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            // Mode 2 is Cipher.DECRYPT_MODE.
            dc.init(2, key, iv);
            // count is 1, so the loop runs once with index 0 and case 0 stores into encoded[0].
            int count = 1;
            for (int index = 0; index < count; index++)
                switch (index) {
                    case 0:
                        encoded[0] = PrimaryEntryDecoder.decode("", (byte) 108, 66);
                        break;
                    case 1:
                        encoded[0] = SecondaryEntryDecoder.decode("", (byte) 108, 69);
                        break;
                    case 2:
                        encoded[0] = TertiaryEntryDecoder.decode("", (byte) 108, 70);
                        break;
                    case 4:
                        encoded[0] = FallbackEntryDecoder.decode("", (byte) 108, 68);
                        break;
                    default:
                        break;
                }
        } catch (Throwable thrown) {
            // Any failure, checked or not, leaves the static initializer as the original throwable
            // via rethrow.
            throw rethrow(thrown);
        }
    }

    /**
     * Looks up a static method of this class whose name is built from one byte and whose type
     * comes from a decoded descriptor. It adapts that method to mt with asType and wraps it in a
     * MutableCallSite. Any lookup or adaptation failure becomes a RuntimeException whose message
     * includes o and mt.
     */
    private static Object bootstrap(MethodHandles.Lookup l, String o, MethodType mt) {
        try {
            return new MutableCallSite(l.findStatic(LinkedStrings.class,
                    new String(new byte[]{(byte) 0x61}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(AliasStringDecoder.decode("", (byte) 76, 69),
                            LinkedStrings.class.getClassLoader()))
                    .asType(mt));
        } catch (Exception e) {
            throw new RuntimeException(LinkErrorPrefixDecoder.decode("", (byte) 76, 66) + o
                    + LinkErrorTypeLabelDecoder.decode("", (byte) 76, 65) + mt.toString(), e);
        }
    }

    /**
     * Returns the plaintext of one entry, computing it on first request. The key is salt XOR 0xA
     * XOR the mask also used in loadEncoded, split into eight big-endian bytes. The entry is
     * Base64-decoded, decrypted and read as UTF-8, then cached in decoded[index] for later calls.
     */
    private static String a(int index, long salt) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long k = salt ^ 0xAL ^ 0xE917539202E704F7L;
        if (decoded[index] == null) {
            Cipher dc;
            SecretKeyFactory skf;
            try {
                String algo = new String(new byte[]{}, StandardCharsets.UTF_8);
                dc = Cipher.getInstance(algo);
                skf = SecretKeyFactory.getInstance(algo);
            } catch (Exception e) {
                throw new RuntimeException(CipherErrorDecoder.decode("", (byte) 50, 69));
            }
            byte[] k2 = new byte[8];
            k2[0] = (byte) (k >>> 56);
            for (int i = 1; i < 8; i++) k2[i] = (byte) ((k << 8 * i) >>> 56);
            DESKeySpec ks = new DESKeySpec(k2);
            SecretKey key = skf.generateSecret(ks);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            dc.init(2, key, iv);
            decoded[index] = new String(dc.doFinal(Base64.getDecoder().decode(encoded[index])), StandardCharsets.UTF_8);
        }
        return decoded[index];
    }

    /**
     * The generic cast is erased, so the throwable is rethrown unchanged without being declared;
     * the RuntimeException return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Resolves the call site cached in cell 0, building it on first use, and invokes its target.
     * invokeExact requires the target type to be exactly (int, long) to String, matching siteType
     * and the String cast.
     */
    private static String linkSite(int index, long salt) {
        CallSiteCache lc = CallSiteCache.cells.get(0);
        if (lc == null)
            try {
                MethodHandle bm = bootstrapHandle();
                lc = CallSiteCache
                        .keep(0,
                                CallSiteCache.site(bm, MethodHandles.lookup(), "", siteType()),
                                null);
            } catch (LinkageError e) {
                // A linkage failure is cached too, so every later call rethrows the same error
                // instead of retrying.
                lc = CallSiteCache.keep(0, null, e);
            }
        try {
            return (String) ((CallSite) lc.get()).getTarget().invokeExact(index, salt);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Looks up the bootstrap handle and caches it in cell 1. handleType matches the (Lookup,
     * String, MethodType) to Object shape that bootstrap declares.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache lc = CallSiteCache.cells.get(1);
        if (lc == null)
            try {
                MethodHandle mh = MethodHandles.lookup()
                        .findStatic(LinkedStrings.class, "", handleType());
                lc = CallSiteCache.keep(1, mh, null);
            } catch (ReflectiveOperationException e) {
                // Reflective lookup failures are converted to the matching LinkageError before
                // caching.
                LinkageError cause = CallSiteCache.failure(e);
                lc = CallSiteCache.keep(1, null, cause);
            } catch (LinkageError e) {
                lc = CallSiteCache.keep(1, null, e);
            }
        return (MethodHandle) lc.get();
    }

    private static MethodType handleType() {
        Class<?>[] params = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, params);
    }

    private static MethodType siteType() {
        Class<?>[] params = new Class<?>[]{int.class, long.class};
        return MethodType.methodType(String.class, params);
    }

    private static final class CallSiteCache {

        /**
         * Index 0 holds the call site and index 1 the bootstrap handle; a null cell means it is
         * not resolved yet.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(2);

        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Only the first compareAndSet on a cell succeeds; returning cells.get(i) makes racing
         * callers all use the winner's value or error.
         */
        static CallSiteCache keep(int i, Object value, LinkageError error) {
            cells.compareAndSet(i, null, new CallSiteCache(value, error));
            return cells.get(i);
        }

        /**
         * Throws the cached error if linking failed, otherwise returns the value.
         */
        Object get() {
            LinkageError e = error;
            if (e != null) throw e;
            return value;
        }

        /**
         * Runs the bootstrap with (lookup, name, type) and accepts the result only if it is a
         * CallSite whose target type equals args[2]. Errors pass through unchanged, and any other
         * throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstraps, Object... args) {
            try {
                Object callSite = bootstraps.invokeWithArguments(args);
                if (!(callSite instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) callSite).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return callSite;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters and a Lookup first, invokes it, and
         * passes the result through an identity handle of the class in args[2], converting it to
         * that type.
         */
        static Object constant(MethodHandle bootstraps, Object... args) {
            try {
                if (bootstraps.type().parameterCount() < 2 || bootstraps.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstraps.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Returns a LinkageError cause directly if there is one. Otherwise it picks
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError by exception type, defaulting
         * to IncompatibleClassChangeError, and attaches the original cause or the exception
         * itself.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException)
                error = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException)
                error = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException)
                error = new NoSuchFieldError(e.getMessage());
            error.initCause(e.getCause() != null ? e.getCause() : e);
            return error;
        }

        /**
         * The same unchecked rethrow as the outer rethrow, used when invoking the call site fails.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
