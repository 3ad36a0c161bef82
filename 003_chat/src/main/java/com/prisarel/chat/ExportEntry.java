/*
 * ExportEntry holds a fixed prefix and suffix and renders them between three text pieces that are
 * stored encrypted and decrypted only when needed. Static initialization allocates the string
 * arrays and fills the table of encrypted entries. Each decodeX method links its own
 * MutableCallSite once, through bootstrap method c, and invokes its target with an index and a
 * key. That target, a, derives a DES key, decrypts the Base64 entry at that index and memoizes the
 * plaintext in cache. CallSiteCache records, per slot, the first link result or LinkageError, so
 * later calls either reuse it or fail the same way again.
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
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ExportEntry {
    /**
     * Both are final and set only by the constructor; toString places prefix before the middle
     * piece and suffix after it.
     */
    private final String prefix, suffix;

    /**
     * Each decoded piece is addressed by an index field and a key. Head, middle and replace-target
     * keys are held as two halves (KeyA, KeyB) that callers XOR together before decoding, while
     * tail and replacement keep one key and mask their index with a Mask field.
     */
    private static long middleKeyA;
    private static int replacementIndexMask;
    private static int encodedCount;
    private static int replacementIndex;
    private static int cacheSize;
    private static long replacementKey;
    private static int middleIndex;
    private static long cipherKey;
    private static int replaceTargetIndex = Integer.reverse(0);
    /**
     * One slot per decoded string, filled lazily by a; null means that entry has not been
     * decrypted yet.
     */
    private static String[] cache;
    private static long replaceTargetKeyA = Long.reverse(4396308609852108955L);
    private static int tailIndexMask;
    /**
     * Base64 ciphertext per index, filled by loadEncodedStrings; a reads this array and cache with
     * the same index, so every index passed to a must be below both cacheSize and encodedCount.
     */
    private static String[] encodedStrings;
    private static long tailKey;
    private static long headKeyA;
    private static long headKeyB;
    private static int headIndex;
    private static long replaceTargetKeyB = Long.reverse(-8646911284551352320L);
    private static int tailIndex;
    private static long middleKeyB;

    static {
        replacementIndex = (128 >>> 167 | 128 << ~167 + 1) & ~0;
        replacementIndexMask = -1 >>> 141 | -1 << -141;
        replacementKey = Long.reverse(-5403524179306090341L);
        headIndex = Integer.reverse(1073741824);
        headKeyA = Long.reverse(4396308609852108955L);
        headKeyB = Long.reverse(-8646911284551352320L);
        middleIndex = 49152 >>> 206 | 49152 << ~206 + 1;
        middleKeyA = Long.reverse(4396308609852108955L);
        middleKeyB = Long.reverse(-8646911284551352320L);
        tailIndex = Integer.reverse(536870912);
        tailIndexMask = (-1 >>> 93 | -1 << -93) & ~0;
        tailKey = Long.reverse(-5403524179306090341L);
        cacheSize = (1310720 >>> 82 | 1310720 << ~82 + 1) & ~0;
        encodedCount = (40960 >>> 45 | 40960 << -45) & ~0;
        // Both arrays must exist before loadEncodedStrings runs, since it stores into
        // encodedStrings; calling it first would throw NullPointerException.
        cache = new String[cacheSize];
        encodedStrings = new String[encodedCount];
        // An exception escaping here aborts class initialization (as ExceptionInInitializerError),
        // after which every use of ExportEntry fails with NoClassDefFoundError.
        loadEncodedStrings();
    }

    private static void loadEncodedStrings() {
        try {
            // Stored in the shared static cipherKey; XOR with the constant gives the 64-bit value
            // that is split into key bytes below.
            cipherKey = -2805851785534947140L;
            long fullDesKey = cipherKey ^ 0xe2bd333bd8778f65L;
            Cipher decryptCipher = Cipher.getInstance(new String(new byte[] { (byte) (36 + 32), 69, (byte) (7 + 76),
                    (byte) (45 + 2), 67, (byte) (6 + 60), (byte) (16 + 51), (byte) (12 + 35), (byte) (32 + 48),
                    (byte) (28 + 47), (byte) (29 + 38), (byte) (58 + 25), (byte) (21 + 32), (byte) (28 + 52),
                    (byte) (73 + 24), (byte) (55 + 45), (byte) (32 + 68), (byte) (11 + 94), (byte) (51 + 59),
                    (byte) (14 + 89) }, StandardCharsets.UTF_8));
            SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[] { 68, 69, (byte) (56 + 27) },
                    StandardCharsets.UTF_8));
            byte[] desKeyData = new byte[8];
            // Key bytes are taken big-endian, byte 0 from the top eight bits.
            desKeyData[0] = (byte) (fullDesKey >>> 56);
            for (int i = 1; i < 8; i++) {
                // Shifting left by i*8 drops the higher bytes, and the unsigned shift right by 56
                // keeps the next one; for 0x0102030405060708 and i = 1, the left shift gives
                // 0x0203040506070800, and >>> 56 gives 0x02.
                desKeyData[i] = (byte) (fullDesKey << (i * 8) >>> 56);
            }
            // An all-zero eight-byte IV is used, the same as in a, so both initialize the cipher
            // identically apart from the key.
            decryptCipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(desKeyData)), new IvParameterSpec(new byte[8]));
            // With length 1 the loop only takes case 0, which fills encodedStrings slots 0 to 4 in
            // order.
            int length = 1, val;
            for (int i = 0; i < length; i++) {
                switch (i) {
                    case 0: {
                        val = 0;
                        // val starts at 0 and is incremented after each store, so each helper
                        // result lands in the next slot; reordering these calls would change which
                        // index a decrypts for each piece.
                        encodedStrings[val] = StringDecoder20.decodeBeta("\u0186\u019c\u01a8\u01c1\u01c1\u01c6\u01ca\u019e\u01c0\u01b7\u01a4\u019d", (byte) 107, 66);
                        val++;
                        encodedStrings[val] = MessageDecoderHelper3.decodeGamma("\u052c\u0562\u055f\u0542\u0552\u0573\u0545\u0577\u0556\u054c\u056b\u053e", (byte) 107, 67);
                        val++;
                        encodedStrings[val] = StringDecoder16Helper.decodeZeta("\u058d\u059c\u058f\u0562\u0563\u056f\u058e\u0581\u0586\u0597\u057f\u059c\u0564\u05ac\u05a9\u05af\u05a8\u05ab\u0570\u05ad\u0591\u05ad\u0568\u05b1\u0578\u05a2\u0594\u0572\u0590\u0590\u05a9\u05b3", (byte) 107, 70);
                        val++;
                        encodedStrings[val] = StringDecoder26.decodeAlpha("\u018a\u01ce\u01cf\u01a0\u01ca\u018c\u01ce\u01bf\u01a2\u01a5\u01a1\u0191\u01b2\u01d5\u01c5\u018f\u01b4\u019a\u0198\u0197\u01d8\u01cb\u01c0\u01a3\u01c2\u01e6\u01a3\u019f\u01e1\u01cc\u01da\u01c4", (byte) 107, 65);
                        val++;
                        encodedStrings[val] = StringDecoder13Helper.decodeBeta("\u01c9\u01bb\u019f\u019f\u0189\u01d1\u01a6\u01ca\u0193\u01c9\u01b8\u019d", (byte) 107, 66);
                        break;
                    }

                    case 1: {
                        val = 0;
                        encodedStrings[val] = StringDecoder10Helper3.decodeAlpha("\u0199\u01c5\u01c8\u0188\u01a7\u01ab\u0193\u01cc\u018c\u01d1\u0193\u019d", (byte) 107, 65);
                        val++;
                        encodedStrings[val] = StringDecoder27.decodeGamma("\u053b\u0560\u052c\u052c\u0554\u0553\u0546\u056d\u0549\u052e\u0538\u053e", (byte) 107, 67);
                        val++;
                        encodedStrings[val] = ErrorMessageDecoder.decodeDelta("\u055c\u056b\u055e\u0531\u0532\u053e\u055d\u0550\u0555\u0566\u054e\u056b\u0533\u057b\u0578\u057e\u0577\u057a\u053f\u057c\u0560\u0581\u056f\u0555\u0588\u0546\u0551\u0579\u0555\u056b\u056a\u056f", (byte) 107, 68);
                        val++;
                        encodedStrings[val] = CommandStringDecoder.decodeGamma("\u052b\u056f\u0570\u0541\u056b\u052d\u056f\u0560\u0543\u0546\u0542\u0532\u0553\u0576\u0566\u0530\u0555\u053b\u0539\u0538\u0579\u056c\u057f\u0577\u0554\u053e\u0555\u0561\u0543\u054a\u0559\u055e", (byte) 107, 67);
                        val++;
                        encodedStrings[val] = MessageDecoderHelper3.decodeZeta("\u0581\u0570\u0593\u0591\u0599\u058e\u057e\u0580\u0585\u0574\u05a4\u056f", (byte) 107, 70);
                        break;
                    }

                    case 2: {
                        val = 0;
                        encodedStrings[val] = StringDecoder10Helper3.decodeGamma("\u0560\u052b\u0527\u052b\u056b\u054e\u0570\u0561\u0570\u0540\u0536\u0571\u054d\u056c\u0567\u057e\u0537\u057a\u0573\u057e\u0540\u0556\u0557\u0567\u0558\u0561\u0584\u057e\u0561\u055e\u056d\u0560", (byte) 107, 67);
                        break;
                    }

                    case 4: {
                        val = 0;
                        encodedStrings[val] = StringDecoder02.decodeZeta("\u0556\u057b\u056f\u0578\u0585\u057f\u058f\u055d\u0598\u0575\u0579\u05a1\u057a\u0595\u058d\u058d\u056e\u0582\u05a9\u0583\u05af\u058d\u057a\u057b", (byte) 107, 70);
                        break;
                    }

                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // rethrow lets any Throwable, checked ones included, leave unchanged without being
            // declared or wrapped.
            throw rethrow(thrown);
        }
    }

    @Override
    public String toString() {
        // Pieces are concatenated head, prefix, middle, suffix, tail; each decode call links its
        // call site on first use. A null prefix or suffix appears as the text "null" through
        // string concatenation.
        return decodeA(headIndex, headKeyA ^ headKeyB) + getPrefix() + decodeB(middleIndex, middleKeyA ^ middleKeyB) + getSuffix() + decodeC(tailIndex & tailIndexMask, tailKey);
    }

    // Bootstrap method: links each call site to the static method "a" of this class.
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // The found handle is adapted with asType to the requested type, so the call site's
            // target type equals type and passes the equality check in CallSiteCache.bootstrap.
            return new MutableCallSite(lookup.findStatic(ExportEntry.class,
                    new String(new byte[] { 97 }, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(ErrorMessageDecoder.decodeBeta("\u0109\u012b\u012d\u010d\u0131\u0150\u0148\u015e\u014a\u0119\u0157\u014d\u015b\u0155\u011e\u0143\u0165\u0164\u015c\u0162\u015c\u0131",
                    (byte) 49, 66), ExportEntry.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            // name is used only in this error message, together with type; the lookup failure is
            // kept as the cause.
            throw new RuntimeException(BootstrapErrorDecoder.decodeAlpha("\u0144\u0151\u0150\u0113\u0153\u014f\u014a\u0153\u015e\u014d\u011a\u014f\u0155\u014f\u0163\u011f\u04af\u049b\u04b0\u04a9\u04b3\u04ba\u04ac\u04b0\u04a2\u048d\u04c0\u04be\u04bd\u04a7\u04b4\u013a",
                    (byte) 49, 65) + name + StringDecoder20.decodeDelta("\u0482", (byte) 49, 68)
                    + type.toString(), e);
        }
    }

    /**
     * The parameters are taken as (suffix, prefix), the reverse of the constructor, and passed
     * back in constructor order. Every occurrence of the decodeD text in prefix is replaced with
     * the decodeE text; suffix is left unchanged, and a null prefix throws NullPointerException.
     */
    public static ExportEntry create(String suffix, String prefix) {
        return new ExportEntry(prefix.replace(decodeD(replaceTargetIndex, replaceTargetKeyA ^ replaceTargetKeyB),
                decodeE(replacementIndex & replacementIndexMask, replacementKey)), suffix);
    }

    // Decrypts the encoded string at the given index once and caches the result.
    private static String a(int entryId, long randomKey) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key is derived on every call, but it only matters on a cache miss; a cached entry is
        // returned whatever key is passed.
        long fullDesKey = randomKey ^ 0x11L ^ 0xe2bd333bd8778f65L;
        // The check is not locked, so two threads may both decrypt one entry; each stores the same
        // plaintext.
        if (cache[entryId] == null) {
            Cipher decryptCipher;
            SecretKeyFactory skf;
            try {
                decryptCipher = Cipher.getInstance(new String(new byte[] { (byte) (45 + 23), (byte) (51 + 18),
                        (byte) (64 + 19), (byte) (27 + 20), (byte) (10 + 57), (byte) (45 + 21), (byte) (35 + 32), 47,
                        (byte) (76 + 4), (byte) (2 + 73), (byte) (11 + 56), (byte) (15 + 68), 53, (byte) (43 + 37),
                        (byte) (36 + 61), (byte) (4 + 96), (byte) (27 + 73), (byte) (35 + 70), (byte) (109 + 1),
                        (byte) (38 + 65) }, StandardCharsets.UTF_8));
                skf = SecretKeyFactory.getInstance(new String(new byte[] { (byte) (21 + 47), 69, 83 }, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failure to obtain the cipher or key factory is wrapped in an unchecked
                // RuntimeException and is not cached, so the next call tries again.
                throw new RuntimeException(StringDecoderK.decodeAlpha("\u0108\u0115\u0114\u00d7\u0117\u0113\u010e\u0117\u0122\u0111\u00de\u0113\u0119\u0113\u0127\u00e3\u0473\u045f\u0474\u046d\u0477\u047e\u0470\u0474\u0466\u0451\u0484\u0482\u0481\u046b\u0478",
                        (byte) 19, 65));
            }
            byte[] desKeyData = new byte[8];
            desKeyData[0] = (byte) (fullDesKey >>> 56);
            for (int i = 1; i < 8; i++) {
                desKeyData[i] = (byte) (fullDesKey << (i * 8) >>> 56);
            }
            decryptCipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(desKeyData)), new IvParameterSpec(new byte[8]));
            // A null slot in encodedStrings makes the Base64 decode throw NullPointerException. A
            // key that does not match the ciphertext usually ends in BadPaddingException, and
            // cache[entryId] stays null.
            cache[entryId] = new String(decryptCipher.doFinal(Base64.getDecoder().decode(encodedStrings[entryId])), StandardCharsets.UTF_8);
        }
        return cache[entryId];
    }

    public String getSuffix() {
        return this.suffix;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public ExportEntry(String prefix, String suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    /**
     * T is inferred as RuntimeException at the call site, so the compiler accepts it; the erased
     * cast lets the original throwable propagate. The RuntimeException return type lets callers
     * write throw rethrow(...) so the compiler treats that path as ending.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String decodeA(int index, long key) {
        // Slot 0 holds this call site. The first call bootstraps it, and a LinkageError from
        // linking is stored instead, so every later call rethrows that same error through get.
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                // The name string reaches c only as text for its error message; the link itself
                // depends on decodeMethodType.
                linked = CallSiteCache.keep(0, CallSiteCache.bootstrap(bootstrapMethod(), MethodHandles.lookup(), "\u3e80", decodeMethodType()), null);
            } catch (LinkageError ex) {
                linked = CallSiteCache.keep(0, null, ex);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String shape, which the int index, long key
            // and String cast supply.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            // Any throwable from a, including its checked exceptions, is rethrown unchanged.
            throw CallSiteCache.throw_(ex);
        }
    }

    private static MethodHandle bootstrapMethod() {
        // Slot 1 caches the handle to c itself, so the bootstrap method is looked up once for all
        // five call sites.
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ExportEntry.class, "c", bootstrapMethodType()), null);
            } catch (ReflectiveOperationException ree) {
                // The reflective failure is turned into a LinkageError so that it can be cached
                // and rethrown like other link errors.
                linked = CallSiteCache.keep(1, null, CallSiteCache.linkageException(ree));
            } catch (LinkageError ex) {
                linked = CallSiteCache.keep(1, null, ex);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapMethodType() {
        // This must match c's parameter and return types exactly, or findStatic throws
        // NoSuchMethodException.
        Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decodeMethodType() {
        // Every call site requests this type; it also fixes the argument types that invokeExact
        // uses in the decode methods.
        Class<?>[] parameters = { int.class, long.class };
        return MethodType.methodType(String.class, parameters);
    }

    private static String decodeB(int index, long key) {
        // Same linking pattern as decodeA, using slot 2.
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.bootstrap(bootstrapMethod(), MethodHandles.lookup(), "\u3e83", decodeMethodType()), null);
            } catch (LinkageError ex) {
                linked = CallSiteCache.keep(2, null, ex);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            throw CallSiteCache.throw_(ex);
        }
    }

    private static String decodeC(int index, long key) {
        // Same linking pattern, using slot 3.
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.bootstrap(bootstrapMethod(), MethodHandles.lookup(), "\u3e86", decodeMethodType()), null);
            } catch (LinkageError ex) {
                linked = CallSiteCache.keep(3, null, ex);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            throw CallSiteCache.throw_(ex);
        }
    }

    private static String decodeD(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                // This passes the same name as decodeA but has its own slot 4. Since c ignores the
                // name except in errors, this call site is linked separately to the same target.
                linked = CallSiteCache.keep(4, CallSiteCache.bootstrap(bootstrapMethod(), MethodHandles.lookup(), "\u3e80", decodeMethodType()), null);
            } catch (LinkageError ex) {
                linked = CallSiteCache.keep(4, null, ex);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            throw CallSiteCache.throw_(ex);
        }
    }

    private static String decodeE(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                // Slot 5 repeats the name used by decodeB but links its own call site.
                linked = CallSiteCache.keep(5, CallSiteCache.bootstrap(bootstrapMethod(), MethodHandles.lookup(), "\u3e83", decodeMethodType()), null);
            } catch (LinkageError ex) {
                linked = CallSiteCache.keep(5, null, ex);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable ex) {
            throw CallSiteCache.throw_(ex);
        }
    }

    private static final class CallSiteCache {
        /**
         * Six cells: 0, 2, 3, 4 and 5 hold call sites, and 1 holds the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError ex;

        CallSiteCache(Object value, LinkageError ex) {
            this.value = value;
            this.ex = ex;
        }

        static CallSiteCache keep(int i, Object value, LinkageError ex) {
            // compareAndSet makes the first stored result win. A thread that loses the race
            // discards its own result and returns the winner's, so every caller sees one outcome
            // per slot.
            cells.compareAndSet(i, null, new CallSiteCache(value, ex));
            return cells.get(i);
        }

        Object get() {
            // A stored error is rethrown on every access, so a failed link is never retried.
            if (ex != null) {
                throw ex;
            }
            return value;
        }

        static Object bootstrap(MethodHandle mh, Object... arguments) {
            try {
                Object object = mh.invokeWithArguments(arguments);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments are passed as lookup, name, type, so index 2 is the requested
                // MethodType.
                if (!((CallSite) object).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            } catch (Error ex) {
                throw ex;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        static Object constant(MethodHandle mh, Object... args) {
            try {
                // The handle must take at least two parameters with a Lookup first. Its result
                // goes through an identity handle of class args[2], which converts the value to
                // that class or throws.
                if (mh.type().parameterCount() < 2 || mh.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(mh.invokeWithArguments(args));
            } catch (Error ex) {
                throw ex;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        static LinkageError linkageException(ReflectiveOperationException ex) {
            // A LinkageError cause is returned directly instead of being wrapped again.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            // IncompatibleClassChangeError is the default; the checks below replace it with the
            // error type that matches the exception, and at most one of them applies.
            LinkageError tmp = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                tmp = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                tmp = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                tmp = new NoSuchFieldError(ex.getMessage());
            }
            // The new error's cause is the underlying cause when there is one, otherwise the
            // reflective exception itself.
            tmp.initCause(ex.getCause() == null ? ex : ex.getCause());
            return tmp;
        }

        /**
         * Works like rethrow: the generic cast lets checked throwables escape, and callers write
         * throw throw_(...).
         */
        static <T extends Throwable> RuntimeException throw_(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
