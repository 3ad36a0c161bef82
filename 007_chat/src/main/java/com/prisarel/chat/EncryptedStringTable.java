/*
 * Wraps a byte array, an integer mode and an optional failure, and renders them as text from four
 * string pieces fetched at runtime. Each piece comes from a call site that is linked once and
 * memoized in a shared atomic array. bootstrapCallSite binds a call site to the static method a,
 * which decrypts one Base64 entry of the static table with a DES key built from its long argument
 * and caches the plain text by index. The static initializer must size both tables and fill the
 * encoded entries before any lookup, because a reads encodedStrings by index.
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
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class EncryptedStringTable {
    /**
     * Stored and returned by reference: neither the constructor nor getBytes copies the array, so
     * callers share it.
     */
    private final byte[] data;
    private final int mode;
    private final Throwable failure;

    /**
     * Indexed like encodedStrings. An entry stays null until a fills it, and later calls return
     * the cached string.
     */
    private static String[] decryptedCache;
    private static String[] encodedStrings;

    /**
     * Both shifts move zero, so flags is 0 and hasFlag is false when mode is 0.
     */
    private static int flags = 0 >>> 58 | 0 << -58;
    /**
     * Int shift counts use only their low five bits, so 56 acts as 24 and -56 as 8. 0x1000000 >>>
     * 24 is 1, and 0x1000000 << 8 overflows to 0, so flagsA is 1.
     */
    private static int flagsA = 0x1000000 >>> 56 | 0x1000000 << -56;
    /**
     * Reverses to 1. saltCInt gives 0, saltH gives 2 and saltJ gives 3, which become the table
     * indexes that toString passes.
     */
    private static int saltE = Integer.reverse(0x80000000);
    private static long saltF = Long.reverse(4793269441862514237L);
    private static long saltG = Long.reverse(6773413839565225984L);
    private static int saltCInt = Integer.reverse(0x00000000);
    private static long saltD = Long.reverse(2055080868421252669L);
    private static long saltI = Long.reverse(2055080868421252669L);
    private static int saltH = Integer.reverse(0x40000000);
    private static int saltJ = Integer.reverse(0xC0000000);
    /**
     * Reversing all ones gives all ones (-1), so saltJ & mask is just saltJ.
     */
    private static int mask = Integer.reverse(0xFFFFFFFF);
    private static long saltL = Long.reverse(2055080868421252669L);
    /**
     * Reverses to 4, one cache slot per encoded entry.
     */
    private static int cacheSize = Integer.reverse(0x20000000);
    private static long saltC;
    /**
     * 0x800 >>> 9 is 4. The shift by -9 acts as 23 and overflows to 0, so the table holds 4
     * entries.
     */
    private static int encodedCount = (0x800 >>> 9 | 0x800 << -9) & ~0;
    static {
        decryptedCache = new String[cacheSize];
        encodedStrings = new String[encodedCount];
        initStringTable();
    }

    /**
     * Null data yields null rather than an empty string.
     */
    public String toUtf8String() {
        if (data == null) {
            return null;
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Any failure is thrown unwrapped through rethrow. Because this runs from the static
     * initializer, the JVM reports a non-Error throwable as ExceptionInInitializerError.
     */
    private static void initStringTable() {
        try {
            saltC = -4869289109145214654L;
            long mk = saltC ^ 0x4a27f7a7a4129b84L;
            Cipher dc = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Splits mk into eight bytes, most significant first: shifting left by 8*i and then
            // unsigned right by 56 isolates byte i.
            keyBytes[0] = (byte) (mk >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (mk << (i * 8) >>> 56);
            }
            SecretKey key = skf.generateSecret(new DESKeySpec(keyBytes));
            dc.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(new byte[8]));
            int count = 1;
            int index = 0;
            // Case 0 fills all four encoded slots, 0 through 3, that a later decodes.
            while (index < count) {
                switch (index) {
                    case 0:
                        encodedStrings[0] = MethodTypeDecoder.decode("", (byte) 0x65, 0x42);
                        encodedStrings[1] = LiteralDecoder.decode("", (byte) 0x65, 0x42);
                        encodedStrings[2] = DescriptorDecoder.unscramble("", (byte) 0x65, 0x44);
                        encodedStrings[3] = DescriptorDecoder.decode("", (byte) 0x65, 0x42);
                        break;
                    case 1:
                        encodedStrings[0] = CommandStringDecryptor.decipher("", (byte) 0x65, 0x43);
                        encodedStrings[1] = TextDecoder.decipher("", (byte) 0x65, 0x43);
                        encodedStrings[2] = StringDecodeException.decrypt("", (byte) 0x65, 0x41);
                        encodedStrings[3] = StringDecoder.unmask("", (byte) 0x65, 0x46);
                        break;
                    case 2:
                        encodedStrings[0] = MethodTypeDecoder.decipher("", (byte) 0x65, 0x43);
                        break;
                    case 4:
                        encodedStrings[0] = ConstantDecoder.decrypt("", (byte) 0x65, 0x41);
                        break;
                    default:
                        break;
                }
                index++;
            }
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    public Throwable getFailure() { return this.failure; }

    // Looked up by name ("a") from bootstrapCallSite.
    private static String a(int index, long mask) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key input is the caller's long XORed with 0x7A and a fixed constant.
        long mk = mask ^ 0x7AL ^ 0x4a27f7a7a4129b84L;
        if (decryptedCache[index] == null) {
            Cipher dc;
            SecretKeyFactory skf;
            try {
                dc = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
                skf = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(CipherInitErrors.deobfuscate("", (byte) 0x3E, 0x45));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (mk >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (mk << (i * 8) >>> 56);
            }
            SecretKey key = skf.generateSecret(new DESKeySpec(keyBytes));
            // Mode 2 is Cipher.DECRYPT_MODE, used with an all-zero eight-byte IV, as in
            // initStringTable.
            dc.init(2, key, new IvParameterSpec(new byte[8]));
            decryptedCache[index] = new String(dc.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedCache[index];
    }

    public byte[] getBytes() { return this.data; }

    public int getMode() { return this.mode; }

    @Override
    public String toString() {
        // Each siteString call passes a table index (0, 1, 2, 3) and a long key input. Its result
        // is concatenated between the byte array, the mode and the failure.
        return siteString0(saltCInt, saltD) + Arrays.toString(getBytes()) + siteString1(saltE, saltF ^ saltG) + getMode() + siteString2(saltH, saltI) + getFailure() + siteString3(saltJ & mask, saltL);
    }

    /**
     * With flagsA 1 and flags 0, this is true exactly when mode is nonzero.
     */
    public boolean hasFlag() {
        return mode != 0
                ? (flagsA & 0x1) != 0
                : (flags & 0x1) != 0;
    }

    /**
     * The signature matches type0, the shape resolved through handle0. The resolved method is
     * adapted with asType to the requested call type and wrapped in a MutableCallSite. A lookup
     * failure becomes a RuntimeException whose message includes the call name and type.
     */
    private static Object bootstrapCallSite(MethodHandles.Lookup caller, String invokedname, MethodType invokedtype)
    {
        try {
            MethodHandle target = caller.findStatic(EncryptedStringTable.class, new String(new byte[] { 97 }, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(MessageDecryptor.decrypt("", (byte) 0x78,
                            0x41), EncryptedStringTable.class.getClassLoader())).asType(invokedtype);
            return new MutableCallSite(target);
        }
        catch (Exception ex) {
            throw new RuntimeException(ErrorTextDecoder.unmask("", (byte) 0x78, 0x46)
                    + invokedname + HoverStringDecryptor.unscramble("", (byte) 0x78, 0x44)
                    + invokedtype.toString(), ex);
        }
    }

    /**
     * Leaves failure null.
     */
    public EncryptedStringTable(byte[] data, int mode) { this(data, mode, null); }

    public EncryptedStringTable(byte[] data, int mode, Throwable failure) {
        this.data = data;
        this.mode = mode;
        this.failure = failure;
    }

    /**
     * The cast to T is erased, so the original throwable is thrown unchanged, checked or not. The
     * return type lets callers write throw rethrow(ex).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Memo cell per link. Slots 0, 2, 3 and 4 hold call sites for the four siteString methods, and
     * slot 1 holds the bootstrap handle. Exactly one of value or error is meaningful.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(5);

        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs only into an empty slot, so racing threads agree on the first
         * stored result. The return is the winner, which may not be this caller's cell.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is rethrown on every call, so a failed link keeps failing without
         * retrying.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The result must be a CallSite whose target type equals arguments[2], the requested
         * MethodType. Errors pass through unchanged, and other throwables are wrapped in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error ex) {
                throw ex;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * The bootstrap must take at least two parameters with a Lookup first. Its result is
         * passed through identity of the class in arguments[2], which casts it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error ex) {
                throw ex;
            } catch (Throwable ex) {
                throw new BootstrapMethodError(ex);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as is. Otherwise the subtype is
         * mapped: IllegalAccessException gives IllegalAccessError, NoSuchMethodException gives
         * NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, and anything else gives
         * IncompatibleClassChangeError. The cause becomes the original cause, or the exception
         * itself if there is none.
         */
        static LinkageError failure(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                result = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(ex.getMessage());
            }
            result.initCause(ex.getCause() == null ? ex : ex.getCause());
            return result;
        }

        /**
         * Same erased-cast rethrow as the outer rethrow.
         */
        static <T extends Throwable> RuntimeException pass(Throwable ex) throws T {
            throw (T) ex;
        }
    }

    /**
     * Links cell 0 on first use through handle0, with the type (int, long) String. A LinkageError
     * is stored, so later calls rethrow it. invokeExact needs the exact type, which the String
     * cast and int/long arguments supply.
     */
    private static String siteString0(int arg0, long arg1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.keep(0, null, ex);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable ex) {
            throw CallSiteLinkage.pass(ex);
        }
    }

    /**
     * Cell 1 memoizes the bootstrap handle, shared by all four siteString methods. A reflective
     * failure is stored as its mapped LinkageError.
     */
    private static MethodHandle handle0() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(EncryptedStringTable.class, "", type0()), null);
            } catch (ReflectiveOperationException ex) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(ex));
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.keep(1, null, ex);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The standard bootstrap shape (Lookup, String, MethodType) returning Object.
     */
    private static MethodType type0() {
        Class<?>[] parameters = new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Matches the parameter types of a, (int, long) returning String.
     */
    private static MethodType type1() {
        Class<?>[] parameters = new Class<?>[] { int.class, long.class };
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same as siteString0, memoized in cell 2.
     */
    private static String siteString1(int arg0, long arg1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.keep(2, null, ex);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable ex) {
            throw CallSiteLinkage.pass(ex);
        }
    }

    /**
     * Same as siteString0, memoized in cell 3.
     */
    private static String siteString2(int arg0, long arg1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.keep(3, null, ex);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable ex) {
            throw CallSiteLinkage.pass(ex);
        }
    }

    /**
     * Same as siteString0, memoized in cell 4.
     */
    private static String siteString3(int arg0, long arg1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(handle0(), MethodHandles.lookup(), "", type1()), null);
            } catch (LinkageError ex) {
                linked = CallSiteLinkage.keep(4, null, ex);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable ex) {
            throw CallSiteLinkage.pass(ex);
        }
    }}
