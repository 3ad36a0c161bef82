/*
 * Converts text and bytes to and from Base64 as UTF-8, and builds its error messages through call
 * sites that are linked on first use and cached. The static initializer sets the key and size
 * fields, allocates the two string arrays, then runs initTables to fill the pool of encrypted
 * entries. Method a decrypts one pooled entry with DES on first request and keeps the result in
 * decryptedCache. CallSiteCache stores one value or linkage error per cell, so later calls reuse
 * the first stored outcome.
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

public final class StringCrypt {

    private static int cacheSize;

    private static long keyA;

    private static long keyD;

    private static int sizeHint;

    private static long keyC;

    /**
     * Base64 ciphertexts indexed 0 to poolSize - 1; initTables fills them and a reads them.
     */
    private static String[] encryptedStrings;

    private static int maskHigh;

    private static long keyG;

    private static int maskLow;

    private static int poolSize;

    private static long keyB;

    private static long keyF;

    private static int errorCode;

    private static long keySeed;

    private static long keyE;

    /**
     * Slot i holds the decrypted text of encryptedStrings[i] once a has run for it, and null
     * before that.
     */
    private static String[] decryptedCache;

    private static int offset = Integer.reverse(0);

    static {
        // keyA, keyC and keyE are reversed from the same literal, as are keyB, keyD and keyF, so
        // the XOR pairs handed to the message methods are all equal.
        keyA = Long.reverse(-2985153637551451615L);
        keyB = Long.reverse(-4467570830351532032L);
        errorCode = Integer.reverse(Integer.MIN_VALUE);
        keyC = Long.reverse(-2985153637551451615L);
        keyD = Long.reverse(-4467570830351532032L);
        sizeHint = Integer.reverse(1073741824);
        keyE = Long.reverse(-2985153637551451615L);
        keyF = Long.reverse(-4467570830351532032L);
        maskHigh = Integer.reverse(-1073741824);
        maskLow = Integer.reverse(-1);
        keyG = Long.reverse(1482417192800080417L);
        // Java masks int shift distances to five bits, and 224 and -224 are multiples of 32, so
        // this is 4 | 4, giving 4; poolSize reverses bit 29 to bit 2 and is also 4.
        cacheSize = 4 >>> 224 | 4 << ~224 + 1;
        poolSize = Integer.reverse(536870912);
        // Both arrays are allocated before initTables runs, because it writes into
        // encryptedStrings.
        decryptedCache = new String[cacheSize];
        encryptedStrings = new String[poolSize];
        initTables();
    }

    public static String encodeText(String s) {

        if (s == null) {
            // The message comes from messageForNullText; if linking its call site fails, that
            // LinkageError propagates instead of this IllegalArgumentException.
            throw new IllegalArgumentException(messageForNullText(sizeHint, keyE ^ keyF));
        }

        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        return encodeBase64(bytes);
    }

    // Decrypts the pooled string at the given index once and caches it; linked by name from bootstrap
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {

        // The caller's key is XORed with two fixed constants, and deriveDesKey turns the resulting
        // 64 bits into the eight DES key bytes.
        long desKey = key ^ 0x43L ^ 0xf911d3aec8bdabfbL;

        // A null slot means the entry has not been decrypted yet; once it is filled, the cipher is
        // not touched again for that index.
        if (decryptedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory skeyFactory;

            // Failure to obtain either the cipher or the key factory is wrapped in a
            // RuntimeException, so no checked exception escapes this step.
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                skeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(AdventureLevel.A("", (byte) 53, 65));
            }
            DESKeySpec desKeySpec = new DESKeySpec(deriveDesKey(desKey));
            byte[] iv = new byte[8];
            cipher.init(Cipher.DECRYPT_MODE, skeyFactory.generateSecret(desKeySpec), new IvParameterSpec(iv));
            // The entry is Base64-decoded, decrypted in one doFinal call and read as UTF-8; if
            // decryption throws, the exception reaches the caller and the slot stays null.
            decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }

        return decryptedCache[index];
    }

    /**
     * Splits the long big-endian into eight bytes: 0x0102030405060708L becomes {1, 2, 3, 4, 5, 6,
     * 7, 8}.
     */
    private static byte[] deriveDesKey(long key) {
        byte[] desKey = new byte[8];
        desKey[0] = (byte) (key >>> 56);
        for(int i = 1; i < desKey.length; ++i) {
            // Shifting left by 8*i drops the higher bytes and >>> 56 moves byte i to the bottom;
            // for i = 1 that yields 0x02 in the example.
            desKey[i] = (byte) (key << 8*i >>> 56);
        }
        return desKey;
    }

    /**
     * Any decoder failure, such as an illegal Base64 character, is rethrown as a RuntimeException
     * that keeps the original as its cause.
     */
    public static byte[] decodeBase64(byte[] bytes) {

        try {
            return Base64.getDecoder().decode(bytes);
        } catch (Exception e) {
            throw new RuntimeException(messageForDecodeError(errorCode, keyC ^ keyD), e);
        }

    }

    public static String encodeBase64(byte[] bytes) {

        if (bytes == null) {
            throw new IllegalArgumentException(messageForNullData(maskHigh & maskLow, keyG));
        }

        // Base64 output is ASCII, so building the String with the default charset leaves it
        // unchanged on ASCII-compatible platforms.
        return new String(Base64.getEncoder().encode(bytes));
    }

    /**
     * Looks up a static method of this class by a one-byte name and a descriptor from Name.C,
     * adapts it to the requested type with asType and wraps it in a MutableCallSite.
     */
    private static Object bootstrap(MethodHandles.Lookup callerLookup, String dynamicMethodName, MethodType dynamicMethodType) {
        try  {

            return new MutableCallSite(callerLookup
                    .findStatic(StringCrypt.class, new String(new byte[] { 97 }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(Name.C("", (byte) 123, 67), StringCrypt.class.getClassLoader())).
                    asType(dynamicMethodType));

        } catch (Exception e) {
            // The requested name and type are added to the message so a failed link shows which
            // call it was for.
            throw new RuntimeException( AdventureLevel.F("", (byte) 123, 70) + dynamicMethodName + TimeSupplier.C("", (byte) 123, 67) + dynamicMethodType.toString(), e);
        }
    }

    /**
     * Decoding goes through decodeBase64, so malformed input raises that method's
     * RuntimeException; "aGk=" yields "hi".
     */
    public static String decodeText(String s) {

        if (s == null) {
            throw new IllegalArgumentException(messageForNullInput(offset, keyA ^ keyB));
        }

        byte[] bytes = decodeBase64(s.getBytes(StandardCharsets.UTF_8));
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Derives a DES key from keySeed and prepares a decrypting cipher, then stores the pooled
     * entries.
     */
    private static void initTables() {
        try {
            keySeed = -8913780809813898901L;
            long desKey = keySeed ^ 0xf911d3aec8bdabfbL;

            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory skeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            DESKeySpec desKeySpec = new DESKeySpec(deriveDesKey(desKey));
            byte[] iv = new byte[8];
            cipher.init(Cipher.DECRYPT_MODE, skeyFactory.generateSecret(desKeySpec), new IvParameterSpec(iv));

            int pass = 1;
            for (int index = 0; index < pass; ++index) {
                switch (index) {
                    case 0:
                        // Fills slots 0 to 3, the full size of encryptedStrings.
                        encryptedStrings[0] = StringVault.D("", (byte) 2, 68);
                        encryptedStrings[1] = StringStore.C("", (byte) 2, 67);
                        encryptedStrings[2] = StringBank.F("", (byte) 2, 70);
                        encryptedStrings[3] = StringVault.A("", (byte) 2, 65);
                        break;
                    case 1:
                        encryptedStrings[0] = StringVault.B("", (byte) 2, 66);
                        encryptedStrings[1] = StringBank.A("", (byte) 2, 65);
                        encryptedStrings[2] = StringArchive.A("", (byte) 2, 65);
                        encryptedStrings[3] = StringDepot.E("", (byte) 2, 69);
                        break;
                    case 2:
                        encryptedStrings[0] = StringStash.F("", (byte) 2, 70);
                        break;
                    case 4:
                        encryptedStrings[0] = StringLedger.B("", (byte) 2, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable e) {
            // The throwable is rethrown unchanged; outside Error types, the JVM wraps it in
            // ExceptionInInitializerError because this runs from the static initializer.
            throw rethrowUnchecked(e);
        }
    }

    /**
     * The cast to T is erased, so t is thrown as is without a throws clause; the return type lets
     * callers write throw rethrowUnchecked(e) and end the branch.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Cell 0 serves messageForNullText, 1 the bootstrap handle, 2 messageForDecodeError, 3
     * messageForNullData and 4 messageForNullInput.
     */
    private static final class CallSiteCache {

        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(5);

        final Object value;

        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty cell, and the cell is read back, so when two
         * threads race both get the first entry stored.
         */
        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is rethrown on each call, so a failed link keeps failing the same way and
         * is not retried.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * args[2] is the requested MethodType, and the site's target must match it exactly; an
         * Error passes through, and any other throwable becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle boot, Object... args) {
            try {
                Object callSite = boot.invokeWithArguments(args);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) callSite).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle boot, Object... args) {
            try {
                if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Class<?> expected = (Class<?>) args[2];
                Object result = boot.invokeWithArguments(args);
                return MethodHandles.identity(expected).invoke(result);
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError: a cause that already is one is
         * returned, otherwise IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
         * IncompatibleClassChangeError for other types.
         */
        @SuppressWarnings("all")
        static LinkageError failure(ReflectiveOperationException e) {
            LinkageError error;
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            // A NoSuchMethodException without a cause becomes a NoSuchMethodError whose cause is
            // that exception itself.
            Throwable cause = e.getCause() == null ? e : e.getCause();
            error.initCause(cause);
            return error;
        }

        /**
         * Same erased-cast rethrow as rethrowUnchecked, used to pass throwables from invokeExact
         * through undeclared.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * The handle is looked up once and kept in cell 1; a reflective failure is stored as its
     * LinkageError, so each later call throws the same error.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache hit = CallSiteCache.cells.get(1);
        if (hit == null) {
            try {
                hit = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(StringCrypt.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                hit = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
            } catch (LinkageError e) {
                hit = CallSiteCache.keep(1, null, e);
            }
        }
        return (MethodHandle) hit.get();
    }

    /**
     * Matches bootstrap's own signature, as findStatic needs an exact type.
     */
    private static MethodType bootstrapType() {
        Class<?>[] argsClasses = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, argsClasses);
    }

    /**
     * Matches the (int, long) String signature of the message methods, which invokeExact below
     * relies on.
     */
    private static MethodType messageType() {
        Class<?>[] argsClasses = {int.class, long.class};
        return MethodType.methodType(String.class, argsClasses);
    }

    /**
     * Links cell 0 on first call through site and bootstrapHandle, caching a linkage failure as
     * well.
     */
    private static String messageForNullText(int xorKey, long seedKey) {
        CallSiteCache site = CallSiteCache.cells.get(0);
        if (site == null) {
            try {
                site = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", messageType()), null);
            } catch (LinkageError e) {
                site = CallSiteCache.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the int and long arguments and the String cast to match
            // messageType exactly; any throwable is rethrown through pass.
            return (String) ((CallSite) site.get()).getTarget().invokeExact(xorKey, seedKey);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same pattern as messageForNullText, kept apart in cell 2.
     */
    private static String messageForDecodeError(int xorKey, long seedKey) {
        CallSiteCache site = CallSiteCache.cells.get(2);
        if (site == null) {
            try {
                site = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", messageType()), null);
            } catch (LinkageError e) {
                site = CallSiteCache.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(xorKey, seedKey);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same pattern, using cell 3.
     */
    private static String messageForNullData(int xorKey, long seedKey) {
        CallSiteCache site = CallSiteCache.cells.get(3);
        if (site == null) {
            try {
                site = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", messageType()), null);
            } catch (LinkageError e) {
                site = CallSiteCache.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(xorKey, seedKey);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same pattern, using cell 4.
     */
    private static String messageForNullInput(int xorKey, long seedKey) {
        CallSiteCache site = CallSiteCache.cells.get(4);
        if (site == null) {
            try {
                site = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", messageType()), null);
            } catch (LinkageError e) {
                site = CallSiteCache.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(xorKey, seedKey);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

}
