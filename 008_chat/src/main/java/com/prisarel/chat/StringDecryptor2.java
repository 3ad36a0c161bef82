/*
 * Supplies six public string constants whose text is stored as Base64 ciphertext and decrypted
 * with DES while the class initializes. The static block sizes the two string arrays, fills the
 * ciphertext table through initTables, then calls one accessor per constant. Each accessor links a
 * MutableCallSite through bootstrap, whose target is a, and invokes it with a table index and a
 * long from which a derives the key. CallSiteLinkage keeps each linked site, or its linkage
 * failure, in a shared seven-slot array so later calls reuse the result. a caches each plaintext,
 * so a later request for the same index returns the stored string.
 */
package com.prisarel.chat;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StringDecryptor2 {

    /**
     * Base64 ciphertext by index; decryptedStrings caches the plaintext at the same index, so both
     * arrays must be long enough for every index the accessors pass.
     */
    private static String[] encryptedStrings;
    private static String[] decryptedStrings;

    /**
     * Rotation expressions like this one give the int index arguments the static block hands to
     * the accessors.
     */
    private static int keyIndexA = 512 >>> 168 | 512 << -168 & 0x7FFFFFFF;
    private static int keyIndexB = 49152 >>> 110 | 49152 << -110 & 0x7FFFFFFF;

    /**
     * Key inputs for a: the static block passes some of these longs directly and XORs others in
     * pairs before passing them.
     */
    private static long keyBitsA = Long.reverse(8762817241547380625L);
    private static long keyBitsB = Long.reverse(-5936931942189918319L);
    private static long keyBitsC = Long.reverse(-3170534137668829184L);

    private static int flagA = 5242880 >>> 148 | 5242880 << ~148 + 1;
    private static int flagB = Integer.reverse(536870912);

    private static long keyBitsD = Long.reverse(8762817241547380625L);

    private static int seedA = 0 >>> 41 | 0 << -41;
    private static int cacheSize = Integer.reverse(1610612736);

    /**
     * Assigned in initTables and used there as the starting value of its key.
     */
    private static long seedB;

    private static long keyPartA = Long.reverse(-5936931942189918319L);
    private static long keyPartB = Long.reverse(-3170534137668829184L);
    private static long keyPartC = Long.reverse(8762817241547380625L);

    private static int rawIndex = 65536 >>> 112 | 65536 << -112;
    private static int indexMask = Integer.reverse(-1);

    /**
     * Assigned once in the static block from the decrypted table entry its accessor selects.
     */
    public static final String greeting;

    private static int tableSize = 1610612736 >>> 220 | 1610612736 << -220;

    public static final String prefix;

    public static final String suffix;

    public static final String errorText;

    public static final String infoText;

    public static final String separator;

    private static long maskB = Long.reverse(8762817241547380625L);

    static {
        // Both arrays must exist before initTables writes ciphertext and before any accessor
        // reaches a, which reads and writes them by index.
        decryptedStrings = new String[cacheSize];
        encryptedStrings = new String[tableSize];
        initTables();
        // Each constant is decrypted through its own lazily linked call site.
        greeting = greetingSite(seedA, keyPartA ^ keyPartB);
        prefix = prefixSite(rawIndex & indexMask, keyPartC);
        separator = separatorSite(keyIndexA, maskB);
        suffix = suffixSite(keyIndexB, keyBitsB ^ keyBitsC);
        errorText = errorSite(flagB, keyBitsA);
        infoText = infoSite(flagA, keyBitsD);
    }

    // Looked up by name from bootstrap(); decrypts the table entry at i once and caches it.
    private static String a(int i, long time) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The two XORs combine into one fixed mask over the caller's long; since XOR is
        // order-independent, swapping these lines gives the same key.
        time ^= 0x2bL;
        time ^= 0x501d4ba5f4077519L;
        // Only a cache miss pays for cipher setup and decryption; a hit returns the stored string
        // directly.
        if (decryptedStrings[i] == null) {
            Cipher des;
            SecretKeyFactory keyFactory;
            // Failure to obtain the cipher or key factory is wrapped in a RuntimeException, while
            // key and decryption errors leave as the declared checked exceptions and reach pass in
            // the accessor.
            try {
                des = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(BackupLabelStrings.unmask("", (byte) 60, 70));
            }
            // Spreads the long into 8 bytes, most significant first; for example,
            // 0x0102030405060708 gives {1, 2, 3, 4, 5, 6, 7, 8}.
            byte[] b = new byte[8];
            b[0] = (byte) (time >>> 56);
            for (int i1 = 1; i1 < 8; i1++) {
                b[i1] = (byte) (time << i1 * 8 >>> 56);
            }
            // DESKeySpec reads the first 8 bytes of b as the key, and the IV is eight zero bytes.
            des.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(b)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the table entry, decrypts it, reads the result as UTF-8 and stores it
            // in the cache slot.
            decryptedStrings[i] = new String(des.doFinal(Base64.getDecoder().decode(encryptedStrings[i])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[i];
    }

    /**
     * Fills encryptedStrings; must run before any accessor so that a finds ciphertext at the
     * requested index.
     */
    private static void initTables() {
        try {
            seedB = -8509102580098147915L;
            // Applies the same second mask that a applies, then builds the key bytes in the same
            // big-endian order.
            long time = seedB;
            time ^= 0x501d4ba5f4077519L;
            Cipher des = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] b = new byte[8];
            b[0] = (byte) (time >>> 56);
            for (int i = 1; i < 8; i++) {
                b[i] = (byte) (time << i * 8 >>> 56);
            }
            des.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(b)), new IvParameterSpec(new byte[8]));
            int loopFactor = 1;
            // With loopFactor 1 the loop runs once, with i0 = 0, so i0 / loopFactor is 0 and case
            // 0 fills indices 0 to 5.
            for (int i0 = 0; i0 < 1 * loopFactor; i0++) {
                switch (i0 / loopFactor) {
                case 0: {
                    encryptedStrings[0] = StringDecryptorI.decode("", (byte) 78, 65);
                    encryptedStrings[1] = StringDecoder20.decrypt("", (byte) 78, 67);
                    encryptedStrings[2] = BlockSource.unscramble("", (byte) 78, 69);
                    encryptedStrings[3] = CipherStringDecoder.unscramble("", (byte) 78, 69);
                    encryptedStrings[4] = StringDecoder14.decrypt("", (byte) 78, 67);
                    encryptedStrings[5] = FormatStringDecoderG.decode("", (byte) 78, 65);
                    break;
                }
                case 1: {
                    encryptedStrings[0] = FormatStringDecoderA.decode("", (byte) 78, 65);
                    encryptedStrings[1] = BlockSource.unscramble("", (byte) 78, 69);
                    encryptedStrings[2] = BackupLabelStrings.unmask("", (byte) 78, 70);
                    encryptedStrings[3] = StringCipherD.decrypt("", (byte) 78, 67);
                    encryptedStrings[4] = CipherStringDecoder.unscramble("", (byte) 78, 69);
                    encryptedStrings[5] = StringCipherD.decrypt("", (byte) 78, 67);
                    break;
                }
                case 2: {
                    encryptedStrings[0] = StringDecryptorB.decrypt("", (byte) 78, 67);
                    break;
                }
                case 4: {
                    encryptedStrings[0] = StringDecryptorM.decipher("", (byte) 78, 68);
                    break;
                }}}
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Its parameters match bootstrapType; asType adapts a's handle to the requested type, and site
     * later checks that this type equals the one it asked for.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(StringDecryptor2.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(CharScrambler.decrypt("", (byte) 40, 67), StringDecryptor2.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // A lookup failure becomes a RuntimeException whose message includes the requested
            // name and type.
            throw new RuntimeException(StringDecryptorI.decrypt("", (byte) 40, 67) + name + FormatStringDecoderH.decrypt("", (byte) 40, 67) + type.toString(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Links slot 0 on first use; a LinkageError during linking is stored too, so each later call
     * rethrows the same error through get.
     */
    private static String greetingSite(int a1, long a2) {
        StringDecryptor2.CallSiteLinkage site = StringDecryptor2.CallSiteLinkage.cells.get(0 /* greeting */);
        if (site == null) {
            try {
                site = StringDecryptor2.CallSiteLinkage.keep(0, StringDecryptor2.CallSiteLinkage.site(StringDecryptor2.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", StringDecryptor2.decryptType()), null);
            } catch (java.lang.LinkageError error) {
                site = StringDecryptor2.CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call shape (int, long) returning String to match the target
            // exactly, hence the String cast; site checked that shape when linking.
            return (java.lang.String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(a1, a2);
        } catch (java.lang.Throwable error) {
            throw StringDecryptor2.CallSiteLinkage.pass(error);
        }
    }

    /**
     * Slot 1 caches the handle to bootstrap; a ReflectiveOperationException from the lookup is
     * turned into a LinkageError by failure and stored.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        StringDecryptor2.CallSiteLinkage site = StringDecryptor2.CallSiteLinkage.cells.get(1 /* bootstrap */);
        if (site == null) {
            try {
                site = StringDecryptor2.CallSiteLinkage.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic(StringDecryptor2.class, "", StringDecryptor2.bootstrapType()), null);
            } catch (java.lang.ReflectiveOperationException reflectiveOperationException) {
                site = StringDecryptor2.CallSiteLinkage.keep(1, null, StringDecryptor2.CallSiteLinkage.failure(reflectiveOperationException));
            } catch (java.lang.LinkageError error) {
                site = StringDecryptor2.CallSiteLinkage.keep(1, null, error);
            }
        }
        return ((java.lang.invoke.MethodHandle) site.get());
    }

    private static java.lang.invoke.MethodType bootstrapType() {
        // Matches bootstrap's parameters, a Lookup, a String and a MethodType, with an Object
        // result.
        return java.lang.invoke.MethodType.methodType(java.lang.Object.class, new java.lang.Class<?>[]{java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class});
    }

    private static java.lang.invoke.MethodType decryptType() {
        // The (int, long) to String shape that every accessor passes to site and uses in
        // invokeExact.
        return java.lang.invoke.MethodType.methodType(java.lang.String.class, new java.lang.Class<?>[]{int.class, long.class});
    }

    /**
     * Same link-once-then-invoke pattern as greetingSite, using slot 2.
     */
    private static String prefixSite(int a1, long a2) {
        StringDecryptor2.CallSiteLinkage site = StringDecryptor2.CallSiteLinkage.cells.get(2 /* prefix */);
        if (site == null) {
            try {
                site = StringDecryptor2.CallSiteLinkage.keep(2, StringDecryptor2.CallSiteLinkage.site(StringDecryptor2.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", StringDecryptor2.decryptType()), null);
            } catch (java.lang.LinkageError error) {
                site = StringDecryptor2.CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(a1, a2);
        } catch (java.lang.Throwable error) {
            throw StringDecryptor2.CallSiteLinkage.pass(error);
        }
    }

    /**
     * Same pattern, using slot 3.
     */
    private static String separatorSite(int a1, long a2) {
        StringDecryptor2.CallSiteLinkage site = StringDecryptor2.CallSiteLinkage.cells.get(3 /* separator */);
        if (site == null) {
            try {
                site = StringDecryptor2.CallSiteLinkage.keep(3, StringDecryptor2.CallSiteLinkage.site(StringDecryptor2.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", StringDecryptor2.decryptType()), null);
            } catch (java.lang.LinkageError error) {
                site = StringDecryptor2.CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(a1, a2);
        } catch (java.lang.Throwable error) {
            throw StringDecryptor2.CallSiteLinkage.pass(error);
        }
    }

    /**
     * Same pattern, using slot 4.
     */
    private static String suffixSite(int a1, long a2) {
        StringDecryptor2.CallSiteLinkage site = StringDecryptor2.CallSiteLinkage.cells.get(4 /* suffix */);
        if (site == null) {
            try {
                site = StringDecryptor2.CallSiteLinkage.keep(4, StringDecryptor2.CallSiteLinkage.site(StringDecryptor2.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", StringDecryptor2.decryptType()), null);
            } catch (java.lang.LinkageError error) {
                site = StringDecryptor2.CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(a1, a2);
        } catch (java.lang.Throwable error) {
            throw StringDecryptor2.CallSiteLinkage.pass(error);
        }
    }

    /**
     * Same pattern, using slot 5.
     */
    private static String errorSite(int a1, long a2) {
        StringDecryptor2.CallSiteLinkage site = StringDecryptor2.CallSiteLinkage.cells.get(5 /* errorText */);
        if (site == null) {
            try {
                site = StringDecryptor2.CallSiteLinkage.keep(5, StringDecryptor2.CallSiteLinkage.site(StringDecryptor2.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", StringDecryptor2.decryptType()), null);
            } catch (java.lang.LinkageError error) {
                site = StringDecryptor2.CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(a1, a2);
        } catch (java.lang.Throwable error) {
            throw StringDecryptor2.CallSiteLinkage.pass(error);
        }
    }

    /**
     * Same pattern, using slot 6, the last of the seven cells.
     */
    private static String infoSite(int a1, long a2) {
        StringDecryptor2.CallSiteLinkage site = StringDecryptor2.CallSiteLinkage.cells.get(6 /* infoText */);
        if (site == null) {
            try {
                site = StringDecryptor2.CallSiteLinkage.keep(6, StringDecryptor2.CallSiteLinkage.site(StringDecryptor2.bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", StringDecryptor2.decryptType()), null);
            } catch (java.lang.LinkageError error) {
                site = StringDecryptor2.CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.CallSite) site.get()).getTarget().invokeExact(a1, a2);
        } catch (java.lang.Throwable error) {
            throw StringDecryptor2.CallSiteLinkage.pass(error);
        }
    }

    /**
     * One cached linkage result: in every shown call, exactly one of value and error is non-null.
     */
    private static final class CallSiteLinkage {

        /**
         * Slot 1 holds the bootstrap handle; slots 0 and 2 to 6 hold one call site per constant.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<StringDecryptor2.CallSiteLinkage> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(7);

        final java.lang.Object value;

        final java.lang.LinkageError error;

        CallSiteLinkage(java.lang.Object value, java.lang.LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only fills an empty slot, so when two threads race, the first stored entry
         * wins and both callers get it back from the final get.
         */
        static StringDecryptor2.CallSiteLinkage keep(int index, java.lang.Object value, java.lang.LinkageError error) {
            StringDecryptor2.CallSiteLinkage site = new StringDecryptor2.CallSiteLinkage(value, error);
            StringDecryptor2.CallSiteLinkage.cells.compareAndSet(index, null, site);
            return StringDecryptor2.CallSiteLinkage.cells.get(index);
        }

        /**
         * A stored failure is thrown again on every access instead of linking again.
         */
        java.lang.Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * args[2] is the MethodType the caller passed, so a call site whose target has any other
         * type is rejected. Errors pass through unchanged, and any other throwable becomes a
         * BootstrapMethodError.
         */
        static java.lang.Object site(java.lang.invoke.MethodHandle bootstrap, java.lang.Object... args) {
            try {
                java.lang.Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof java.lang.invoke.CallSite)) {
                    throw new java.lang.ClassCastException();
                }
                if (!((java.lang.invoke.CallSite) site).getTarget().type().equals(args[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return site;
            } catch (java.lang.Error error) {
                throw error;
            } catch (java.lang.Throwable t) {
                throw new java.lang.BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters whose first is a Lookup, then passes
         * its result through an identity handle of the class in args[2].
         */
        static java.lang.Object constant(java.lang.invoke.MethodHandle bootstrap, java.lang.Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new java.lang.BootstrapMethodError();
                }
                return java.lang.invoke.MethodHandles.identity((java.lang.Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (java.lang.Error error) {
                throw error;
            } catch (java.lang.Throwable t) {
                throw new java.lang.BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError cause is returned as it is; otherwise the default is
         * IncompatibleClassChangeError, and the later instanceof checks override it, so for
         * example a NoSuchMethodException yields a NoSuchMethodError.
         */
        static java.lang.LinkageError failure(java.lang.ReflectiveOperationException exception) {
            if (exception.getCause() instanceof java.lang.LinkageError) {
                return (java.lang.LinkageError) exception.getCause();
            }
            java.lang.LinkageError error = new java.lang.IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof java.lang.IllegalAccessException) {
                error = new java.lang.IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof java.lang.NoSuchMethodException) {
                error = new java.lang.NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof java.lang.NoSuchFieldException) {
                error = new java.lang.NoSuchFieldError(exception.getMessage());
            }
            // The new error's cause is the exception's own cause, or the exception itself when it
            // has none.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * Used by the accessors to rethrow whatever invokeExact threw, checked exceptions
         * included, without wrapping it.
         */
        @SuppressWarnings("unchecked")
        static <T extends java.lang.Throwable> java.lang.RuntimeException pass(java.lang.Throwable t) throws T {
            throw (T) t;
        }
    }
}
