/*
 * A fixed-capacity, array-backed buffer. add appends at writeIndex until the supplied array is
 * full. previous and removeLast move a separate readIndex forward and back, and rewind returns
 * that cursor to startIndex. Every step size, flag and error-message index is a static field set
 * in the static initializer, so that block must finish before any instance is used. Error messages
 * are produced lazily: decryptSiteA, B and C each build a call site once through
 * bootstrapCallSite, whose target is a, which decodes an entry of stringTable and caches it in
 * decryptCache.
 */
package com.prisarel.chat;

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

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CircularBuffer<T> {
    /**
     * Set in the static initializer and XORed there with a second long to give the key bytes for
     * the cipher built in that block.
     */
    private static long cipherKey;
    /**
     * XORed with addKeyB in add to form the key argument passed when the buffer is full.
     */
    private static long addKeyA;
    private static long addKeyB;

    /**
     * Count of stored elements and the next slot add writes; size and copyTo rely on it counting
     * only the filled prefix of elements.
     */
    private int writeIndex;
    /**
     * The caller's array is used directly as storage, so its length is the fixed capacity and
     * writes through getElements are seen by the buffer.
     */
    private final T[] elements;
    /**
     * Cursor for previous and removeLast, independent of writeIndex; the static initializer has
     * already set startIndex by the time any constructor runs this initializer.
     */
    private int readIndex = CircularBuffer.startIndex;

    private static int unitStep;
    private static int endMargin;
    private static int nextFlagBeyond;
    private static int nextFlagWithin;
    private static int prevFlagPositive;
    private static int prevFlagZero;
    /**
     * previous adds forwardStep and removeLast subtracts backStep from readIndex before reading.
     */
    private static int forwardStep;
    private static int backStep;

    /**
     * Each code is ANDed with its mask to pick the decryptCache and stringTable index for an error
     * message, and the seed is the key passed with it; add uses errorCodeC without a mask.
     */
    private static int errorCodeA;
    private static int errorMaskA;
    private static long errorSeedA;
    private static int errorCodeB;
    private static int errorCodeC;
    private static int errorMaskB;
    private static long errorSeedB;

    private static int resetIndex;
    private static int copyStart;
    private static int copyOffset;

    private static int startIndex;
    private static int decryptCacheSize;
    private static int stringTableSize;
    /**
     * a indexes decryptCache and stringTable with the same value, so any index it gets must be
     * within both lengths.
     */
    private static String[] decryptCache;
    private static String[] stringTable;

    static {
        unitStep = 1073741824 >>> 158 | 1073741824 << -158;
        errorCodeC = Integer.reverse(0);
        addKeyA = Long.reverse(6158234504973724536L);
        addKeyB = Long.reverse(-8935141660703064064L);
        endMargin = (512 >>> 9 | 512 << -9) & ~0;
        nextFlagBeyond = Integer.reverse(Integer.MIN_VALUE);
        nextFlagWithin = 0 >>> 125 | 0 << -125;
        prevFlagPositive = (Integer.MIN_VALUE >>> 255 | Integer.MIN_VALUE << -255) & ~0;
        prevFlagZero = (0 >>> 237 | 0 << ~237 + 1) & ~0;
        forwardStep = Integer.reverse(Integer.MIN_VALUE);
        errorCodeA = Integer.reverse(Integer.MIN_VALUE);
        errorMaskA = Integer.reverse(-1);
        errorSeedA = Long.reverse(-3353367908032763016L);
        backStep = 2097152 >>> 53 | 2097152 << -53;
        errorCodeB = 268435456 >>> 251 | 268435456 << -251;
        errorMaskB = Integer.reverse(-1);
        errorSeedB = Long.reverse(-3353367908032763016L);
        resetIndex = Integer.reverse(0);
        copyStart = 0 >>> 233 | 0 << -233;
        copyOffset = Integer.reverse(0);
        startIndex = Integer.reverse(-1);
        decryptCacheSize = 49152 >>> 174 | 49152 << ~174 + 1;
        stringTableSize = 6144 >>> 235 | 6144 << ~235 + 1;
        decryptCache = new String[decryptCacheSize];
        stringTable = new String[stringTableSize];

        // Any failure in this block, checked or not, is rethrown unchanged through
        // rethrowUnchecked, so class initialization fails with it.
        try {
            CircularBuffer.cipherKey = 2221612764450680490L;
            long key = CircularBuffer.cipherKey ^ 0x876b052975f3856eL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

            // The long is split big-endian, most significant byte first, into the eight bytes
            // DESKeySpec needs.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);

            for(int byteIndex = 1; byteIndex < 8; ++byteIndex) {
                keyBytes[byteIndex] = (byte) (key << byteIndex * 8 >>> 56);
            }

            // Mode 2 is Cipher.DECRYPT_MODE; the IV is a new eight-byte array.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int action = 1;

            // Fills the encrypted string table
            for (int iteration = 0; iteration < action; iteration++) {
                switch (iteration) {
                    case 0:
                        CircularBuffer.stringTable[0] = FormatStringDecoderH.decrypt("", (byte) 115, 66);
                        CircularBuffer.stringTable[1] = FormatStringDecoderF.decrypt("", (byte) 115, 66);
                        CircularBuffer.stringTable[2] = FormatStringDecoderB.reveal("", (byte) 115, 69);
                        break;
                    case 1:
                        CircularBuffer.stringTable[0] = MethodDescriptorDecoder.unmask("", (byte) 115, 68);
                        CircularBuffer.stringTable[1] = FormatStringDecoderG.decode("", (byte) 115, 65);
                        CircularBuffer.stringTable[2] = FormatStringDecoderG.reveal("", (byte) 115, 69);
                        break;
                    case 2:
                        CircularBuffer.stringTable[0] = FormatStringDecoderB.unscramble("", (byte) 115, 67);
                        break;
                    case 4:
                        CircularBuffer.stringTable[0] = StringDecryptorI.unmask("", (byte) 115, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    /**
     * Resolves a method type from a descriptor and finds the static method of this class with that
     * type. Its handle is adapted to the requested type with asType and wrapped in a
     * MutableCallSite. Any failure becomes a RuntimeException whose message includes the requested
     * name and type.
     */
    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            MethodType resolvedType = MethodType.fromMethodDescriptorString(FormatStringDecoderA.decode("", (byte) 110, 65), CircularBuffer.class.getClassLoader());
            return new MutableCallSite(lookup.findStatic(CircularBuffer.class, new String(new byte[]{97}, StandardCharsets.UTF_8), resolvedType).asType(type));
        } catch (Exception exc) {
            throw new RuntimeException(FormatStringDecoderH.reveal("", (byte) 110, 69) + name + FormatStringDecoderF.unscramble("", (byte) 110, 67) + type.toString(), exc);
        }
    }

    public CircularBuffer(T[] elements) {
        this.elements = elements;
    }
    
    public boolean hasNext() {
        // The result is the low bit of nextFlagBeyond when readIndex is below elements.length -
        // endMargin, and otherwise the low bit of nextFlagWithin.
        return this.readIndex < this.elements.length - endMargin ? (nextFlagBeyond & 1) != 0 : (nextFlagWithin & 1) != 0;
    }

    public T previous() {
        if (this.hasNext()) {
            // readIndex is advanced before the read, so the element returned is the one past the
            // old cursor and readIndex ends on it.
            return this.elements[this.readIndex += forwardStep];
        } else {
            // The message comes from decryptSiteA, whose first call also builds its call site.
            throw new IllegalStateException(decryptSiteA(errorCodeA & errorMaskA, errorSeedA));
        }
    }

    public boolean hasPrevious() {
        // Same pattern as hasNext: the low bit of prevFlagPositive when readIndex is above zero,
        // otherwise the low bit of prevFlagZero.
        return this.readIndex > 0 ? (prevFlagPositive & 1) != 0 : (prevFlagZero & 1) != 0;
    }

    public T removeLast() {
        if (this.hasPrevious()) {
            // Moves readIndex back by backStep first, then returns the element at the new
            // position.
            return this.elements[this.readIndex -= backStep];
        } else {
            throw new IllegalStateException(decryptSiteC(errorCodeB & errorMaskB, errorSeedB));
        }
    }

    public void rewind() {
        this.readIndex = startIndex;
    }

    public int size() {
        return this.writeIndex;
    }

    public void add(T value) {
        // A full buffer throws instead of wrapping or overwriting, so no stored element is ever
        // replaced by add.
        if (this.writeIndex != this.elements.length) {
            // The old index is kept so the value lands in the slot writeIndex named before it
            // advanced.
            int index = this.writeIndex;
            this.writeIndex = index + unitStep;
            this.elements[index] = value;
        } else {
            throw new IllegalStateException(decryptSiteB(errorCodeC, addKeyA ^ addKeyB));
        }
    }

    public T[] getElements() {
        // Returns the backing array itself, including unfilled slots beyond size.
        return this.elements;
    }

    public T[] copyTo(T[] target) {
        // Copies size() elements from copyStart into target at copyOffset. target needs room for
        // them, or System.arraycopy throws IndexOutOfBoundsException, and a null target gives a
        // NullPointerException.
        System.arraycopy(this.elements, copyStart, target, copyOffset, this.writeIndex);
        return target;
    }

    // Looked up by the name "a" in bootstrapCallSite
    private static String a(int index, long xorKey) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The argument is XORed with two constants before use, so callers pass a transformed key
        // rather than the one DESKeySpec receives.
        xorKey ^= 0x21L ^ 0x876b052975f3856eL;
        // Each index is decoded only while its cache entry is still null; after that the cached
        // string is returned directly.
        if (decryptCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecryptorM.decrypt("", (byte) 13, 66));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (xorKey >>> 56);
            for (int byteIndex = 1; byteIndex < 8; ++byteIndex) {
                keyBytes[byteIndex] = (byte) (xorKey << byteIndex * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stringTable text is Base64-decoded, decrypted, and read as UTF-8; a null or
            // malformed entry fails here.
            decryptCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(stringTable[index])), StandardCharsets.UTF_8);
        }
        return decryptCache[index];
    }

    /**
     * The generic cast lets a checked Throwable escape without a throws clause; the return type
     * lets callers write throw rethrowUnchecked(e), though it never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable e) throws T {
        throw (T) e;
    }

    /**
     * Memo holding either a result or the LinkageError raised while producing it; get rethrows
     * that same error on each call, so a failed link is not retried.
     */
    private static final class CallSiteCache {
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Slots 0, 2 and 3 hold the decryptSite call sites and slot 1 the bootstrap handle.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<CallSiteCache> cells = new java.util.concurrent.atomic.AtomicReferenceArray<>(4);

        static CallSiteCache keep(int id, Object value, LinkageError error) {
            // compareAndSet keeps only the first entry stored in a slot; a racing caller gets back
            // that first entry, not its own.
            cells.compareAndSet(id, null, new CallSiteCache(value, error));
            return cells.get(id);
        }

        /**
         * Runs the bootstrap and checks that the result is a CallSite whose target type equals
         * args[2], the requested type. Errors pass through; other throwables become
         * BootstrapMethodError.
         */
        static Object makeCallSite(MethodHandle boot, Object... args) {
            try {
                Object result = boot.invokeWithArguments(args);
                if (!(result instanceof java.lang.invoke.CallSite)) {
                    throw new ClassCastException();
                }
                if (!((java.lang.invoke.CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error ex) {
                throw ex;
            } catch (Throwable ex) {
                throw new java.lang.BootstrapMethodError(ex);
            }
        }
        static Object makeConstant(MethodHandle boot, Object... args) {
            try {
                if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new java.lang.BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(boot.invokeWithArguments(args));
            } catch (Error ex) {
                throw ex;
            } catch (Throwable ex) {
                throw new java.lang.BootstrapMethodError(ex);
            }
        }
        /**
         * A LinkageError cause is returned as it is. Otherwise the exception type picks
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, defaulting to
         * IncompatibleClassChangeError, and the cause is set to the original cause or the
         * exception itself.
         */
        static LinkageError toLinkageError(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError le = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) le = new IllegalAccessError(ex.getMessage());
            if (ex instanceof NoSuchMethodException) le = new NoSuchMethodError(ex.getMessage());
            if (ex instanceof NoSuchFieldException) le = new NoSuchFieldError(ex.getMessage());
            le.initCause(ex.getCause() == null ? ex : ex.getCause());
            return le;
        }

        static <T extends Throwable> RuntimeException rethrow(Throwable ex) throws T {
            throw (T) ex;
        }
    }

    private static java.lang.invoke.MethodHandle bootstrapCallSiteA_boot() {
        // Slot 1 caches the bootstrap handle; a lookup failure is cached too, so later calls
        // rethrow the same error.
        CallSiteCache __cache = CallSiteCache.cells.get(1);
        if (__cache == null) {
            try {
                __cache = CallSiteCache.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic(com.prisarel.chat.CircularBuffer.class, "", bootstrapCallSiteA_type()), null);
            } catch (ReflectiveOperationException __re) {
                __cache = CallSiteCache.keep(1, null, CallSiteCache.toLinkageError(__re));
            } catch (LinkageError __le) {
                __cache = CallSiteCache.keep(1, null, __le);
            }
        }
        return (java.lang.invoke.MethodHandle) __cache.get();
    }

    private static java.lang.invoke.MethodType bootstrapCallSiteA_type() {
        // Matches bootstrapCallSite's signature: Lookup, String and MethodType returning Object.
        Class<?>[] __params = new Class<?>[] {java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class};
        return java.lang.invoke.MethodType.methodType(java.lang.Object.class, __params);
    }

    private static java.lang.invoke.MethodType decryptString_type() {
        // Matches a: an int index and a long key returning String; the invokeExact calls below
        // need exactly this type.
        Class<?>[] __params = new Class<?>[] {java.lang.Integer.TYPE, java.lang.Long.TYPE};
        return java.lang.invoke.MethodType.methodType(java.lang.String.class, __params);
    }

    private static String decryptSiteA(int p0, long p1) {
        // Slot 0 is filled on first use, and later calls reuse the same call site.
        CallSiteCache __cache = CallSiteCache.cells.get(0);
        if (__cache == null) {
            try {
                __cache = CallSiteCache.keep(0, CallSiteCache.makeCallSite(bootstrapCallSiteA_boot(), java.lang.invoke.MethodHandles.lookup(), "", decryptString_type()), null);
            } catch (LinkageError __le) {
                __cache = CallSiteCache.keep(0, null, __le);
            }
        }
        try {
            // invokeExact with an int, a long and a String cast matches the type makeCallSite
            // checked; any throwable from decoding is rethrown unchanged.
            return (java.lang.String) ((java.lang.invoke.MethodHandle) ((java.lang.invoke.CallSite) __cache.get()).getTarget()).invokeExact(p0, p1);
        } catch (java.lang.Throwable __t) {
            throw CallSiteCache.rethrow(__t);
        }
    }

    private static String decryptSiteB(int p0, long p1) {
        // Same steps as decryptSiteA, using slot 2; add calls it.
        CallSiteCache __cache = CallSiteCache.cells.get(2);
        if (__cache == null) {
            try {
                __cache = CallSiteCache.keep(2, CallSiteCache.makeCallSite(bootstrapCallSiteA_boot(), java.lang.invoke.MethodHandles.lookup(), "", decryptString_type()), null);
            } catch (LinkageError __le) {
                __cache = CallSiteCache.keep(2, null, __le);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.MethodHandle) ((java.lang.invoke.CallSite) __cache.get()).getTarget()).invokeExact(p0, p1);
        } catch (java.lang.Throwable __t) {
            throw CallSiteCache.rethrow(__t);
        }
    }

    private static String decryptSiteC(int p0, long p1) {
        // Same steps as decryptSiteA, using slot 3; removeLast calls it.
        CallSiteCache __cache = CallSiteCache.cells.get(3);
        if (__cache == null) {
            try {
                __cache = CallSiteCache.keep(3, CallSiteCache.makeCallSite(bootstrapCallSiteA_boot(), java.lang.invoke.MethodHandles.lookup(), "", decryptString_type()), null);
            } catch (LinkageError __le) {
                __cache = CallSiteCache.keep(3, null, __le);
            }
        }
        try {
            return (java.lang.String) ((java.lang.invoke.MethodHandle) ((java.lang.invoke.CallSite) __cache.get()).getTarget()).invokeExact(p0, p1);
        } catch (java.lang.Throwable __t) {
            throw CallSiteCache.rethrow(__t);
        }
    }
}
