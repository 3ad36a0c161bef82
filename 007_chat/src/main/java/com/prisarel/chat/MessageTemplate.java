/*
 * Holds a head and a tail string. `create` builds a template after replacing one text in the head
 * with another, and `toString` joins head and tail with three fixed pieces of text. Each of those
 * five texts comes from a helper that links a call site once, on first use, and memoizes it in
 * `CallSiteLinkage.cells`. The site's target is the static method `a`, which DES-decrypts a Base64
 * entry of `encodedStrings` and caches the plaintext in `enabled`. The static initializer must
 * fill both arrays before any of these helpers run.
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

public class MessageTemplate {

    /**
     * Shifting zero in either direction gives zero, so this is 0, the index `create` uses for the
     * text to replace.
     */
    private static int config = (0 >>> 209 | 0 << -209) & ~0;
    private static long encodedStrings2 = Long.reverse(2877609094334411773L);
    private static long entries;
    private static long labels;
    private static long firstIndex;
    private static long keyOne;
    private static int shiftOne;
    private static int maskOne;
    private static int seedKey;
    private static long keyTwo;
    private static int arraySize;
    private static long keyThree;
    private static long keyFour;
    private static int shiftTwo;
    private static long keyFive;
    private static int enabledSize;
    /**
     * Decrypted texts, filled lazily by `a` and indexed the same way as `encodedStrings`.
     */
    private static String[] enabled;
    private static int encodedSize;
    /**
     * Base64 ciphertexts; entry i decrypts into `enabled[i]`.
     */
    private static String[] encodedStrings;

    private final String head;
    private final String tail;

    static {
        entries = Long.reverse(-4323455642275676160L);
        seedKey = Integer.reverse(Integer.MIN_VALUE);
        keyOne = Long.reverse(-2022307300244687875L);
        // Java masks int shift counts to five bits, so this is 32768 >>> 14 | 32768 << 18, which
        // is 2 | 0 (the left shift overflows out of the int). With `maskOne` equal to -1,
        // `toString` uses index 2 for its prefix.
        shiftOne = 32768 >>> 142 | 32768 << ~142 + 1;
        // Rotating -1 by any amount leaves -1, so masking with this keeps every bit.
        maskOne = (-1 >>> 121 | -1 << -121) & ~0;
        keyTwo = Long.reverse(-2022307300244687875L);
        // Reversing the bits of 0xC0000000 gives 3, the separator index.
        arraySize = Integer.reverse(-1073741824);
        keyThree = Long.reverse(2877609094334411773L);
        keyFour = Long.reverse(-4323455642275676160L);
        // This is 4096 >>> 10 | 4096 << 22, which is 4 | 0, the suffix index.
        shiftTwo = 4096 >>> 138 | 4096 << ~138 + 1;
        firstIndex = Long.reverse(2877609094334411773L);
        keyFive = Long.reverse(-4323455642275676160L);
        // 40960 is 5 * 2^13, so the right shift by 13 gives 5 and the left shift by 19 gives 0.
        // Both arrays hold five entries, indices 0 to 4.
        enabledSize = (40960 >>> 45 | 40960 << -45) & ~0;
        encodedSize = (640 >>> 71 | 640 << -71) & ~0;
        enabled = new String[enabledSize];
        encodedStrings = new String[encodedSize];
        // Must run after both arrays exist, because it stores into `encodedStrings`.
        loadEncodedStrings();
    }

    // Bootstrap for the string call sites: binds them to the decrypting lookup method
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Looks up a static method of this class by a name built from bytes and a type parsed
            // from a descriptor. `asType` adapts it to the requested site type, and it is wrapped
            // in a mutable call site.
            return new MutableCallSite(lookup.findStatic(MessageTemplate.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoderD.unwrap("", (byte) 111, 69),
                            MessageTemplate.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup or conversion failure becomes an unchecked exception whose message
            // carries the site name and type.
            throw new RuntimeException(MessageDecryptor.resolve("", (byte) 111, 68) + name
                    + ChatChild.decrypt("", (byte) 111, 66) + type.toString(), e);
        }
    }

    private static void loadEncodedStrings() {
        try {
            labels = -4625693274252052508L;
            // Splits the derived long into eight bytes, most significant first, to form the 8-byte
            // DES key.
            long key = labels ^ 0x6828d68b80577ac4L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int index = 1; index < 8; index++) {
                keyBytes[index] = (byte) (int) (key << index * 8 >>> 56);
            }
            // Mode 2 is `Cipher.DECRYPT_MODE`; the IV is eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With `passes` at 1, only case 0 runs, so it alone fills indices 0 to 4.
            int passes = 1;
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0:
                        encodedStrings[0] = MethodTypeDecoder.resolve("", (byte) 10, 68);
                        encodedStrings[1] = StringDecoderQ.unwrap("", (byte) 10, 69);
                        encodedStrings[2] = CipherInitErrors.reveal("", (byte) 10, 67);
                        encodedStrings[3] = StringDecoder23.restore("", (byte) 10, 70);
                        encodedStrings[4] = ChatChild.resolve("", (byte) 10, 68);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoder18.decode("", (byte) 10, 65);
                        encodedStrings[1] = StringDecoder07.resolve("", (byte) 10, 68);
                        encodedStrings[2] = StringDecoderA.reveal("", (byte) 10, 67);
                        encodedStrings[3] = StringDecoder29.restore("", (byte) 10, 70);
                        encodedStrings[4] = StringDecodeException.decrypt("", (byte) 10, 66);
                        break;
                    case 2:
                        encodedStrings[0] = StringDecoder29.reveal("", (byte) 10, 67);
                        break;
                    case 4:
                        encodedStrings[0] = StringDecoder18.decrypt("", (byte) 10, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged; class initialization then fails with it
            // or a wrapper.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public String toString() {
        // Indices 2, 3 and 4 select the prefix, separator and suffix. Each XOR of two key fields
        // forms the long that `a` folds into its key.
        return toStringPrefix(shiftOne & maskOne, keyTwo) + this.getHead()
                + toStringSeparator(arraySize, keyThree ^ keyFour) + this.getTail()
                + toStringSuffix(shiftTwo, firstIndex ^ keyFive);
    }

    public MessageTemplate(String head, String tail) {
        this.head = head;
        this.tail = tail;
    }

    /**
     * The first parameter is the tail and the second the head, the reverse of the constructor's
     * order. Text 0 is replaced by text 1 throughout the head, and a null head throws
     * `NullPointerException`.
     */
    public static MessageTemplate create(String tail, String head) {
        return new MessageTemplate(head.replace(replaceTarget(config, encodedStrings2 ^ entries),
                replaceValue(seedKey, keyOne)), tail);
    }

    // Decrypts the encoded string at the given index once and caches it
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key depends on the caller's long, so a wrong long yields a wrong DES key and
        // `doFinal` usually fails with a padding error.
        long derivedKey = key ^ 0x23L ^ 0x6828d68b80577ac4L;
        // Decrypts only on the first request for an index; later calls return the cached string.
        if (enabled[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ChatChild.decode("", (byte) 114, 65));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (derivedKey >>> 56);
            for (int position = 1; position < 8; position++) {
                keyBytes[position] = (byte) (int) (derivedKey << position * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes, decrypts, then reads the plaintext bytes as UTF-8.
            enabled[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return enabled[index];
    }

    public String getHead() {
        return this.head;
    }

    public String getTail() {
        return this.tail;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String toStringPrefix(int index, long key) {
        // Cell 0 memoizes this site or its linkage failure. A stored error is rethrown on every
        // later call rather than retried.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // Links through the bootstrap handle with a lookup, a name and `siteType`. `site`
                // rejects any result whose target type differs from `siteType`.
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // `invokeExact` needs the exact `(int,long)String` type, which `site` has already
            // checked.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 memoizes the handle shared by all five text helpers.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(MessageTemplate.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are turned into the matching `LinkageError` so they can be
                // memoized like the others.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType siteType() {
        // Matches the `(int, long)` signature of `a` and of the five text helpers.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String toStringSeparator(int index, long key) {
        // Same scheme as `toStringPrefix`, on cell 2.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String toStringSuffix(int index, long key) {
        // Same scheme, on cell 3.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String replaceTarget(int index, long key) {
        // Same scheme, on cell 4.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String replaceValue(int index, long key) {
        // Same scheme, on cell 5.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * One memoized linkage outcome: a value, or the error raised while producing it.
     */
    private static final class CallSiteLinkage {
        /**
         * Cells 0 and 2 to 5 hold call sites, and cell 1 holds the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // Only the first store into a cell succeeds. Racing threads then read back and share
            // that single outcome, even if their own attempt differed.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // Lets throwables from `invokeExact` escape unchanged, without a wrapper.
            throw (T) t;
        }

        Object get() {
            if (this.error != null) {
                // A failed linkage is rethrown as the same error instance each time.
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object site(MethodHandle bsm, Object... args) {
            try {
                // `args` is lookup, name and type, so `args[2]` is the expected site type.
                Object site = bsm.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                } else {
                    CallSite cs = (CallSite) site;
                    if (!cs.getTarget().type().equals(args[2])) {
                        throw new WrongMethodTypeException();
                    } else {
                        return site;
                    }
                }
            } catch (Error error) {
                // Errors propagate unchanged; any other throwable from the bootstrap becomes a
                // `BootstrapMethodError`.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bsm, Object... args) {
            try {
                // A bootstrap with fewer than two parameters, or without a `Lookup` first, is
                // rejected.
                if (bsm.type().parameterCount() < 2 || bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    // Passes the bootstrap result through an identity handle of the class in
                    // `args[2]`, which enforces that type.
                    return MethodHandles.identity((Class<?>) args[2]).invoke(bsm.invokeWithArguments(args));
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // An existing `LinkageError` cause is returned as is.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            } else {
                // Defaults to `IncompatibleClassChangeError`, and the later checks override it:
                // access becomes `IllegalAccessError`, a missing method `NoSuchMethodError`, a
                // missing field `NoSuchFieldError`.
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

                // The cause is the underlying cause when there is one, otherwise the reflective
                // exception itself.
                error.initCause(e.getCause() == null ? e : e.getCause());
                return error;
            }
        }
    }
}
