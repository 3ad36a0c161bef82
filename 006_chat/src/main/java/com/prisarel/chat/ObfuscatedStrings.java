/*
 * Holds string and class-name data in encrypted form and the linkage that decrypts it. The static
 * initializer fills the encrypted table first. It then calls three resolve methods, and each one
 * links a MutableCallSite on first use through bootstrapHandle and bootstrapSite to method a.
 * Method a DES-decrypts one Base64 table entry with a key derived from its long argument and
 * caches the plaintext. The class lookups made with the resolved names set chatClass and
 * playerClass and the two package-visible flags. CallSiteLinkage keeps each linked site, or its
 * failure, in a fixed slot so that linking happens only once.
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

import org.bukkit.entity.Player;

public class ObfuscatedStrings {

    /**
     * Null when the class lookup fails, which the flag checks below test.
     */
    private static final Class<?> chatClass;
    private static final Class<?> playerClass;
    /**
     * Derived once at class load and read elsewhere in the package; fixed for the lifetime of the
     * class.
     */
    static final boolean playerAssignable;
    static final boolean markerPresent;
    private static int driverKey;
    private static long keyLongC;
    private static long errorKeyLow;
    private static int dbNameKey;
    private static int indexA;
    private static long maskIntC;
    private static int baseTime;
    private static long maskIntF;
    private static int indexStep;
    private static int maskIntB;
    private static long driverMaskHigh;
    private static long driverIndex;
    private static int playerCount;
    /**
     * Base64 ciphertexts, indexed like decodedStrings; filled by initEncodedStrings before any
     * resolve call runs.
     */
    private static String[] encodedStrings;
    private static int decodedCount = 100663296 >>> 217 | 100663296 << -217;
    private static int markerChar;
    /**
     * Cache of decrypted plaintexts; a null slot means not yet decrypted.
     */
    private static String[] decodedStrings;
    private static int decryptMask;
    private static int maxPoolMask;
    private static int encodedCount = (48 >>> 196 | 48 << ~196 + 1) & ~0;

    static {
        indexA = 0 >>> 223 | 0 << ~223 + 1;
        driverIndex = Long.reverse(8421419813493538326L);
        errorKeyLow = Long.reverse(-2017612633061982208L);
        driverKey = Integer.reverse(0);
        baseTime = 524288 >>> 147 | 524288 << -147;
        driverMaskHigh = Long.reverse(-8007711627154031082L);
        playerCount = Integer.reverse(0);
        indexStep = 134217728 >>> 123 | 134217728 << -123;
        markerChar = Integer.reverse(0);
        decryptMask = Integer.reverse(1073741824);
        maskIntC = Long.reverse(8421419813493538326L);
        maskIntF = Long.reverse(-2017612633061982208L);
        maxPoolMask = Integer.reverse(0);
        dbNameKey = 128 >>> 167 | 128 << -167;
        maskIntB = 0 >>> 152 | 0 << -152;
        // Both tables must exist before initEncodedStrings and the resolve calls below, which
        // index into them.
        decodedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        initEncodedStrings();
        // Each resolve call passes a table index and a key formed from these fields; the class
        // name it returns is looked up here.
        chatClass = ClassLoaderHelper.classForName(resolveChatClassName(indexA, driverIndex ^ errorKeyLow), new String[driverKey]);
        playerClass = ClassLoaderHelper.classForName(resolvePlayerClassName(baseTime, driverMaskHigh), new String[playerCount]);
        // When both classes were found and Player can be assigned to playerClass, the flag takes
        // the low bit of indexStep; otherwise it takes the low bit of markerChar.
        playerAssignable = chatClass != null && playerClass != null && playerClass.isAssignableFrom(Player.class) ? (indexStep & 1) != 0 : (markerChar & 1) != 0;
        // The flag takes the low bit of dbNameKey if the resolved class is found, else the low bit
        // of maskIntB.
        markerPresent = ClassLoaderHelper.classForName(resolveMarkerClassName(decryptMask, maskIntC ^ maskIntF), new String[maxPoolMask]) != null ? (dbNameKey & 1) != 0 : (maskIntB & 1) != 0;
    }

    // Looked up by the name "a" in bootstrapSite.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key is mixed with fixed constants before use, so callers never pass the raw DES key.
        long desKey = key ^ 0x27L ^ 0xd98e40be3a10bb6bL;
        // Decrypts at most once per index; later calls return the cached plaintext.
        if (decodedStrings[index] == null) {
            Cipher des;
            SecretKeyFactory factory;

            try {
                des = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ChunkStringDecoder.decode("", (byte) 14, 69));
            }

            // Splits the long into 8 bytes, most significant first: byte i is (desKey << 8i) >>>
            // 56, so 0x0102030405060708 gives 01, 02, …, 08.
            byte[] keyArg1 = new byte[8];
            keyArg1[0] = (byte) ((int) (desKey >>> 56));
            for (int i = 1; i < 8; i++) {
                keyArg1[i] = (byte) ((int) (desKey << (i * 8) >>> 56));
            }
            // Mode 2 is Cipher.DECRYPT_MODE, used here with an all-zero 8-byte IV.
            des.init(2, factory.generateSecret(new DESKeySpec(keyArg1)), new IvParameterSpec(new byte[8]));

            decodedStrings[index] = new String(des.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }

        return decodedStrings[index];
    }

    /**
     * Fills encodedStrings during class initialization; any failure is rethrown unwrapped and
     * therefore aborts loading of the class.
     */
    private static void initEncodedStrings() {
        try {
            keyLongC = 7529998673231969070L;
            long desKey = keyLongC ^ 0xd98e40be3a10bb6bL;
            Cipher des = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // Same big-endian key split as in method a.
            byte[] keyArg1 = new byte[8];
            keyArg1[0] = (byte) ((int) (desKey >>> 56));
            for (int i = 1; i < 8; i++) {
                keyArg1[i] = (byte) ((int) (desKey << (i * 8) >>> 56));
            }
            des.init(2, factory.generateSecret(new DESKeySpec(keyArg1)), new IvParameterSpec(new byte[8]));

            // Runs once with part 0, so the case 0 branch fills the first three slots.
            for (int part = 0; part < 1; part++) {
                switch (part) {
                    case 0:
                        encodedStrings[0] = TableEntrySource.unscramble("", (byte) 45, 70);
                        encodedStrings[1] = TableEntryExtension.decode("", (byte) 45, 69);
                        encodedStrings[2] = TableTextFragment.resolve("", (byte) 45, 67);
                        break;

                    case 1:
                        encodedStrings[0] = AlternateEntrySource.decode("", (byte) 45, 69);
                        encodedStrings[1] = AlternateEntryFragment.resolve("", (byte) 45, 67);
                        encodedStrings[2] = AlternateEntryFragment.unscramble("", (byte) 45, 70);
                        break;

                    case 2:
                        encodedStrings[0] = SparseEntrySource.restore("", (byte) 45, 65);
                        break;

                    case 4:
                        encodedStrings[0] = FallbackEntrySource.decode("", (byte) 45, 69);
                        break;

                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * The generic cast makes the compiler treat any Throwable as unchecked, so checked exceptions
     * escape without wrapping; the RuntimeException return type only lets callers write "throw
     * rethrow(...)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable paramThrowable) throws T {
        throw (T) paramThrowable;
    }

    /**
     * Bootstrap with the (Lookup, String, MethodType) shape from bootstrapType: it finds static
     * method a, adapts it to the requested type with asType and wraps it in a MutableCallSite. On
     * failure the message includes the requested name and type.
     */
    private static Object bootstrapSite(MethodHandles.Lookup paramLookup, String paramString, MethodType paramType) {
        try {
            return new MutableCallSite(paramLookup.findStatic(ObfuscatedStrings.class, new String(new byte[]{'a'}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorTextSource.unscramble("", (byte) 91, 70), ObfuscatedStrings
                    .class.getClassLoader())).asType(paramType));
        } catch (Exception e) {
            throw new RuntimeException(TableTextFragment.restore("", (byte) 91, 65) + paramString + MessageTextSource.restore("", (byte) 91, 65) + paramType.toString(), e);
        }
    }

    /**
     * One linkage outcome, either a value or the LinkageError raised while producing it, stored
     * per slot in cells: slot 0 for chat, 1 for the bootstrap handle, 2 for player, 3 for marker.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets the first thread win, and reading the cell back gives racing threads
         * the same stored outcome.
         */
        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        /**
         * A cached failure is thrown again on every call instead of retrying the link.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Requires a bootstrap taking at least two parameters with Lookup first, then passes its
         * result through an identity handle for the class in args[2]; Errors propagate and other
         * throwables become BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        /**
         * Accepts only a CallSite whose target type equals args[2]; this check lets callers use
         * invokeExact with that exact signature.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable cause) {
                throw new BootstrapMethodError(cause);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError subclass, with
         * IncompatibleClassChangeError as the default; a LinkageError cause is returned as is, and
         * otherwise the cause or the exception itself becomes the cause.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow trick as rethrow, used so invokeExact's Throwable reaches the
         * caller unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    /**
     * Links slot 0 on first call and then invokes its target with (index, key).
     */
    private static String resolveChatClassName(int index, long key) {
        CallSiteLinkage linkedCallSite = CallSiteLinkage.cells.get(0);
        if (linkedCallSite == null) {
            // site wraps non-Error failures in BootstrapMethodError, a LinkageError, so catching
            // LinkageError caches every bootstrap failure; other Errors pass through and are not
            // cached.
            try {
                linkedCallSite = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolveType()), null);
            } catch (LinkageError error) {
                linkedCallSite = CallSiteLinkage.keep(0, null, error);
            }
        }

        try {
            // resolveType, (int, long) String, matches this call exactly, as invokeExact requires.
            return (String) ((CallSite) linkedCallSite.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Caches in slot 1 the handle to the bootstrap method; a reflective failure is converted by
     * failure and stored, so later calls rethrow it.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkedCallSite = CallSiteLinkage.cells.get(1);
        if (linkedCallSite == null) {
            try {
                linkedCallSite = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ObfuscatedStrings.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException exception) {
                linkedCallSite = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(exception));
            } catch (LinkageError error) {
                linkedCallSite = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linkedCallSite.get();
    }

    /**
     * Must match bootstrapSite's parameter list, or the lookup fails.
     */
    private static MethodType bootstrapType() {
        Class<?>[] paramTypes = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, paramTypes);
    }

    /**
     * The call-site type every resolve method invokes; it also matches method a's parameters and
     * return type.
     */
    private static MethodType resolveType() {
        Class<?>[] paramTypes = new Class<?>[]{int.class, long.class};
        return MethodType.methodType(String.class, paramTypes);
    }

    /**
     * Same lazy linking as resolveChatClassName, using slot 2.
     */
    private static String resolvePlayerClassName(int index, long key) {
        CallSiteLinkage linkedCallSite = CallSiteLinkage.cells.get(2);
        if (linkedCallSite == null) {
            try {
                linkedCallSite = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolveType()), null);
            } catch (LinkageError error) {
                linkedCallSite = CallSiteLinkage.keep(2, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkedCallSite.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    /**
     * Same lazy linking as resolveChatClassName, using slot 3.
     */
    private static String resolveMarkerClassName(int index, long key) {
        CallSiteLinkage linkedCallSite = CallSiteLinkage.cells.get(3);
        if (linkedCallSite == null) {
            try {
                linkedCallSite = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", resolveType()), null);
            } catch (LinkageError error) {
                linkedCallSite = CallSiteLinkage.keep(3, null, error);
            }
        }

        try {
            return (String) ((CallSite) linkedCallSite.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }
}
