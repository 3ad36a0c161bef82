/*
 * A fixed-capacity buffer over a caller-supplied array, with a cursor that walks the slots forward
 * and backward. add appends at the current size, and next and previous move the cursor from a
 * start position just before the first slot. Step sizes, bound offsets and result flags are read
 * from static fields that the static initializer fills in. When a guard fails, the exception
 * message comes from one of three site methods: each lazily links a MutableCallSite through
 * bootstrap to the static method a, which decrypts a Base64 text from encryptedStrings on first
 * use and caches the result.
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

/**
 * Capacity is fixed by the length of the array passed in; the buffer never grows or reallocates.
 */
public class FixedBuffer<T> {

    /**
     * The backing array is the caller's own array, and getItems returns this same reference, so
     * writes through either side are visible to both.
     */
    private final T[] items;
    /**
     * Instance initializers run after the static block, so this is always -1 here, one slot before
     * index 0.
     */
    private int cursor = initialCursor;
    /**
     * Number of slots filled by add, which is also the index of the next slot to fill.
     */
    private int size;

    public FixedBuffer(T[] items) {
        this.items = items;
    }

    public T[] getItems() {
        return items;
    }

    public int size() {
        return size;
    }

    /**
     * Fails once size reaches items.length; for example, with a three-slot array the fourth add
     * throws, using message index 0 & -1 = 0.
     */
    public void add(T object) {
        if (size == items.length) {
            throw new IllegalStateException(addSite(addMessageIndex & addMessageMask, addMessageKey));
        }

        int index = size;
        // size advances by addStep, which is 1, before the item is stored at the old index.
        size = index + addStep;
        items[index] = object;
    }

    /**
     * Copies the first size items to index 0 of the target, which needs at least size slots or
     * System.arraycopy throws; the same array is returned.
     */
    public T[] copyInto(T[] array) {
        System.arraycopy(items, copyFrom, array, copyTo, size);
        return array;
    }

    public boolean hasNext() {
        // Bounds the cursor by capacity, not by size, so with lastOffset 1 it is true while cursor
        // < length - 1; for a three-slot array, cursors -1, 0 and 1 give true and cursor 2 gives
        // false. Slots not yet filled by add come back as null from next. The flag fields pick the
        // result, with 1 meaning true and 0 meaning false.
        return cursor < items.length - lastOffset ? (forwardFlags & 1) != 0 : (forwardFallback & 1) != 0;
    }

    public boolean hasPrevious() {
        // True only while cursor > 0, so from cursor 1 previous yields items[0], and at cursor 0
        // or -1 it reports false.
        return cursor > 0 ? (backFlags & 1) != 0 : (backFallback & 1) != 0;
    }

    /**
     * Returns to -1, so the next call to next yields items[0] again.
     */
    public void rewind() {
        cursor = initialCursor;
    }

    public T next() {
        if (!hasNext()) {
            // Message index 1 & -1 = 1 selects the second encrypted text.
            throw new IllegalStateException(nextSite(nextMessageIndex & nextMessageMask, nextMessageKey));
        }
        // The cursor is pre-incremented, so from -1 this step moves to 0 and returns items[0].
        return items[cursor += stepForward];
    }

    public T previous() {
        if (!hasPrevious()) {
            // Message index 2 & -1 = 2 selects the third encrypted text.
            throw new IllegalStateException(previousSite(previousMessageIndex & previousMessageMask, previousMessageKey));
        }
        // The cursor is pre-decremented; from 2 it moves to 1 and returns items[1].
        return items[cursor -= stepBack];
    }

    /**
     * Each guard's index field is masked with its mask field (-1 keeps every bit), and the result
     * selects a slot in stringCache and encryptedStrings.
     */
    private static int addMessageIndex;
    private static int addMessageMask;
    /**
     * Key handed to a for the add message; a XORs it with constants to build the cipher key.
     */
    private static long addMessageKey;
    private static int lastOffset;
    private static int forwardFlags;
    private static int forwardFallback;
    private static int backFlags;
    private static int backFallback;
    private static int stepForward;
    private static int nextMessageIndex;
    private static int nextMessageMask;
    private static long nextMessageKey;
    private static int stepBack;
    private static int previousMessageIndex;
    private static int previousMessageMask;
    private static long previousMessageKey;
    private static int resetCursor;
    private static int copyFrom;
    private static int copyTo;
    private static int initialCursor;
    private static int stringCacheSize;
    private static int encryptedCount;
    /**
     * Has its own initializer, and the static block does not reassign it.
     */
    private static int addStep = 1;
    /**
     * Assigned in initStrings before that method derives its cipher key from it.
     */
    private static long cipherKey;

    /**
     * Decrypted messages by index; a slot stays null until a first decrypts it.
     */
    private static String[] stringCache;
    /**
     * Base64 ciphertexts by index, filled once by initStrings.
     */
    private static String[] encryptedStrings;

    static {
        // All the fields above must be set before any instance exists, because the instance
        // methods read them directly.
        addMessageIndex = 0;
        addMessageMask = -1;
        // The add, next and previous messages all use this same key.
        addMessageKey = Long.reverse(6631164103755166856L);
        lastOffset = 1;
        forwardFlags = 1;
        forwardFallback = 0;
        backFlags = 1;
        backFallback = 0;
        stepForward = 1;
        nextMessageIndex = 1;
        nextMessageMask = -1;
        nextMessageKey = Long.reverse(6631164103755166856L);
        stepBack = 1;
        previousMessageIndex = 2;
        previousMessageMask = -1;
        previousMessageKey = Long.reverse(6631164103755166856L);
        resetCursor = 0;
        copyFrom = 0;
        copyTo = 0;
        // Must be set before any constructor runs, since the cursor field's initializer copies it.
        initialCursor = -1;
        stringCacheSize = 3;
        encryptedCount = 3;
        // Both arrays are allocated before initStrings runs, because it writes into
        // encryptedStrings by index.
        stringCache = new String[stringCacheSize];
        encryptedStrings = new String[encryptedCount];
        initStrings();
    }

    /**
     * Decrypts the message at the given index on first use and caches it.
     * The bootstrap method finds this method by its name.
     */
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The seed is the caller's key XORed with two constants, and its eight bytes form the
        // cipher key.
        long seed = key ^ 0x5bL ^ 0x25bb65cff31cfda3L;
        // Decryption happens only on a cache miss; later calls return the stored string.
        if (stringCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failing to obtain the cipher or key factory becomes an unchecked
                // RuntimeException, so message lookup never throws a checked crypto exception from
                // here.
                throw new RuntimeException(CipherErrorText.decodeFailure("", (byte) 74, 65));
            }

            // Key bytes are the seed in big-endian order.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; i++) {
                // Shifting left by i*8 and then unsigned right by 56 isolates byte i; for i = 1
                // this takes seed bits 55 to 48.
                keyBytes[i] = (byte) (seed << i * 8 >>> 56);
            }

            // Mode 2 is Cipher.DECRYPT_MODE, with an eight-byte IV of zeros.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The ciphertext is Base64-decoded, decrypted, then read as UTF-8.
            stringCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }

        return stringCache[index];
    }

    /**
     * Returns a MutableCallSite whose target is a static method of this class, found by name and
     * descriptor and then adapted with asType to the requested type. Any failure becomes a
     * RuntimeException that carries the requested name and type.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(FixedBuffer.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(BootstrapDescriptor.decode("", (byte) 115, 70),
                            FixedBuffer.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(BootstrapErrorPrefix.decode("", (byte) 115, 67) + name
                    + BootstrapErrorInfix.decode("", (byte) 115, 65) + type.toString(), e);
        }
    }

    /**
     * Sets cipherKey and fills encryptedStrings, so it must run after both arrays are allocated.
     */
    private static void initStrings() {
        try {
            cipherKey = 1238390728762417249L;
            long seed = cipherKey ^ 0x25bb65cff31cfda3L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (seed << i * 8 >>> 56);
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Only the first round runs; the messages stay encrypted until first use.
            int rounds = 1;
            for (int round = 0; round < rounds; round++) {
                switch (round) {
                    case 0:
                        // Indices 0, 1 and 2 hold the add, next and previous texts, matching
                        // addMessageIndex, nextMessageIndex and previousMessageIndex.
                        encryptedStrings[0] = AddErrorText.decode("", (byte) 45, 70);
                        encryptedStrings[1] = NextErrorText.decode("", (byte) 45, 70);
                        encryptedStrings[2] = PreviousErrorText.decode("", (byte) 45, 67);
                        break;
                    case 1:
                        encryptedStrings[0] = SpareAddErrorText.decode("", (byte) 45, 65);
                        encryptedStrings[1] = SpareNextErrorText.decode("", (byte) 45, 66);
                        encryptedStrings[2] = SparePreviousErrorText.decode("", (byte) 45, 69);
                        break;
                    case 2:
                        encryptedStrings[0] = ExtraAddErrorText.decode("", (byte) 45, 66);
                        break;
                    case 4:
                        encryptedStrings[0] = CipherErrorText.decode("", (byte) 45, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Any failure, checked crypto exceptions included, is rethrown unchanged; from the
            // static initializer, a non-Error surfaces as ExceptionInInitializerError.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Casting to the erased type variable lets a checked exception pass without a throws clause,
     * and the return type lets callers write throw at the call.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Uses cell 0: the call site is linked on the first call, and any LinkageError is stored so
     * that every later call rethrows that same error.
     */
    private static String previousSite(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messageType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String type, which Linkage.site has
            // already checked against messageType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the bootstrap handle that all three site methods share; reflective failures
     * are converted into LinkageErrors by failure.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(FixedBuffer.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Matches the bootstrap signature: Lookup, String and MethodType, returning Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The (int, long) to String shape of a, used both for linking and for the exact invoke.
     */
    private static MethodType messageType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same pattern as previousSite, using cell 2 for the add message.
     */
    private static String addSite(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messageType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 3 for the next message.
     */
    private static String nextSite(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", messageType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Lazily links and caches the call sites that produce the exception messages.
     */
    private static final class Linkage {
        /**
         * Slots: 0 previous site, 1 bootstrap handle, 2 add site, 3 next site.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty slot, so the first writer wins and racing
         * threads all get back the same Linkage.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored failure is rethrown on every access instead of retrying the link.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments are (lookup, name, type), so arguments[2] is the expected MethodType. Errors
         * pass through unchanged, and anything else is wrapped in BootstrapMethodError.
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
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters and Lookup first; it passes the
         * bootstrap result through an identity handle typed by arguments[2], which converts it to
         * that class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError cause is returned as is; otherwise the exception type picks the error,
         * and the cause is the original cause if present, else the exception itself.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as sneakyThrow.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
