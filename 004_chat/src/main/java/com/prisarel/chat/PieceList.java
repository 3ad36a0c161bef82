/*
 * Wraps a caller-supplied array as a fixed-capacity list that add fills from the front and that a
 * cursor, starting one before index 0, walks in both directions. The flag constants make hasNext
 * true exactly while the cursor is below the last index and hasPrevious true exactly while it is
 * above 0, so next and previous each move one slot and then read. When add finds the array full,
 * or the cursor cannot move, the exception message comes through a lazily linked method-handle
 * call site that bootstrap binds to the static decoder, which decrypts one of three Base64 strings
 * and caches the text. Linkage outcomes, failures included, are kept in shared atomic cells, so
 * later calls reuse the first result.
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

import lombok.RequiredArgsConstructor;

/**
 * Lombok generates a constructor taking only items, the one final field without an initializer;
 * filled starts at 0 and cursor at -1.
 */
@RequiredArgsConstructor
public class PieceList<T> {

    /**
     * Its length is the fixed capacity and also the bound the cursor walks to, whatever filled is.
     */
    private final T[] items;
    /**
     * Number of slots written by add, the index the next add writes, and the element count copyTo
     * copies.
     */
    private int filled;
    /**
     * One before the first index, so the first next lands on 0; after any moves the cursor stays
     * between -1 and items.length - 1.
     */
    private int cursor = initialCursor;

    public T[] getItems() {
        // Returns the backing array itself, so writes through it change the list.
        return items;
    }

    public int getFilledCount() {
        return filled;
    }

    // --- Builder Helpers ---
    public void add(T element) {
        // Example: with capacity 2, two adds fill slots 0 and 1 and leave filled at 2, so a third
        // add throws instead of writing past the end.
        if (filled != items.length) {
            items[filled++] = element;
        } else {
            throw new IllegalStateException(addMessage(fullMessageCode, fullKeyB ^ fullMixKey));
        }
    }

    // --- Consumer Helpers ---
    public boolean hasNext() {
        // nextFlagBits has bit 0 set and nextFlagWord does not, so this reduces to cursor <
        // items.length - 1. Example: length 3 gives true at cursor -1, 0 and 1 and false at 2; an
        // empty array gives false even at -1.
        return cursor < items.length - tailMargin ?
                (nextFlagBits & 0b00001) != 0 :
                (nextFlagWord & 0b00000000000000000000000000000001) != 0;
    }

    public T next() {
        if (hasNext()) {
            // The cursor moves before it indexes, so from -1 the first call returns items[0].
            // Slots past filled can be reached and hold whatever the array held.
            return items[cursor += nextStep];
        } else {
            throw new IllegalStateException(nextMessage(emptyMessageCode, emptyKeyB ^ emptyKeyA));
        }
    }

    public boolean hasPrevious() {
        // Reduces to cursor > 0, since prevFlagWord has bit 0 set and prevFlagBits is zero. After
        // reset the cursor is -1, so previous is refused until next has passed index 0.
        return cursor > 0 ?
                (prevFlagWord & 0b00000000000000000000000000000001) != 0 :
                (prevFlagBits & 0b00001) != 0;
    }

    public T previous() {
        if (hasPrevious()) {
            // Example: at cursor 2 this steps to 1 and returns items[1]; from 1 it returns
            // items[0] and leaves the cursor at 0, where hasPrevious turns false.
            return items[cursor -= prevStep];
        } else {
            throw new IllegalStateException(previousMessage(emptyStateCode, stateKeyB ^ stateKeyA));
        }
    }

    public int size() {
        // Capacity, not the number of adds; getFilledCount gives that.
        return items.length;
    }

    public void reset() {
        // Only the cursor rewinds; filled and the array contents stay, so add continues after the
        // last written slot.
        this.cursor = initialCursor;
    }

    public T[] copyTo(T[] target) {
        // Copies items[0..filled) into target[0..filled). target must hold at least filled
        // elements of a compatible type, or arraycopy throws; with filled 0 nothing is copied.
        System.arraycopy(items, copyOffset, target, copyDestOffset, filled);
        return target;
    }

    // --- Estados do próximo elemento  ---
    private static final int nextStep = 1;
    /**
     * Only bit 0 of these flags is read; here it makes hasNext true in its in-range branch.
     */
    private static final int nextFlagBits =      0b00001;
    private static final int nextFlagWord = 0;

    // --- Estados do anterior ---
    private static final int prevStep = 0x2 - 0x01;
    private static final int prevFlagBits = 0;
    /**
     * Only bit 0 is read; all ones makes hasPrevious true whenever cursor > 0.
     */
    private static final int prevFlagWord = 0xFFFFFFFF;

    // --- Offsets e limites ---
    private static final int copyOffset = 0x00 + 0b0000;
    /**
     * 0 / 3 is integer division, so the destination offset is 0 like the source offset.
     */
    private static final int copyDestOffset = 0x00 + (0b00 / 0b11);
    private static final int initialCursor = -1;
    private static final int startCursor = 0;
    /**
     * Keeps the last index out of hasNext's true range, because next increments before reading.
     */
    private static final int tailMargin = 1;

    // --- Mensagens e chaves ---
    private static final int fullMessageCode = 0;
    /**
     * The three key pairs reuse the same two literals, so all three message calls pass the same
     * xor value; only the code picks the string.
     */
    private static final long fullMixKey = Long.reverse(-2449958197289549824L);
    private static final long fullKeyB = Long.reverse(-7468786637123093635L);

    /**
     * Codes index encodedStrings and decodedCache, so they must stay within 0..2.
     */
    private static final int emptyMessageCode = 1;
    private static final long emptyKeyA = Long.reverse(-2449958197289549824L);
    private static final long emptyKeyB = Long.reverse(-7468786637123093635L);

    private static final int emptyStateCode = 2;
    private static final long stateKeyA = Long.reverse(-2449958197289549824L);
    private static final long stateKeyB = Long.reverse(-7468786637123093635L);

    // --- Buffers estáticos ---
    private static final int decodedCacheSize = 3;
    /**
     * Both tables share indices with the message codes and must be at least three long.
     */
    private static final int encodedCount = 3;
    private static final String[] decodedCache = new String[decodedCacheSize];
    private static final String[] encodedStrings = new String[encodedCount];

    static {
        // Runs once at class initialization; any throwable is rethrown unchanged, and a non-Error
        // one surfaces as ExceptionInInitializerError.
        initDecodedStrings();
    }

    // Fills the table of encoded strings that the decoder reads from
    private static void initDecodedStrings() {
        final long seed = -4692776169335842279L, assetData = seed ^ 0x2112540ea5eae562L;
        int assetStartPos;

        try {
            Cipher decryptor = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory secretFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            final byte[] K1 = new byte[8]; K1[0] = (byte) (assetData >>> 56);
            // Splits the long big-endian: shifting left by 8*i and then unsigned right by 56
            // isolates byte i counting from the most significant.
            for(assetStartPos = 1; assetStartPos < 8; assetStartPos++) K1[assetStartPos] = (byte) (assetData << (assetStartPos * 8) >>> 56);
            // Mode 2 is Cipher.DECRYPT_MODE.
            decryptor.init(2, secretFactory.generateSecret(new DESKeySpec(K1)), new IvParameterSpec(new byte[8]));
            // Only index 0 runs, so case 0 fills all three slots through calls into other decoder
            // classes.
            for (assetStartPos = 0; assetStartPos < 1; assetStartPos++) {
                switch (assetStartPos) {
                    case 0: encodedStrings[0] = StringDecoderB.decode("", (byte) 102, 66); encodedStrings[1] = StringDecoder18.unmask("", (byte) 102, 68); encodedStrings[2] = StringDecoderThree.decode("", (byte) 102, 66); break;
                    case 4: encodedStrings[0] = StringDecoder10.unmask("", (byte) 102, 68); break;
                    case 2: encodedStrings[0] = DescriptorDecoder.decrypt("", (byte) 102, 67); break;
                    case 1: encodedStrings[0] = StringDecoder13.unmask("", (byte) 102, 68); encodedStrings[1] = ByteStringDecoder.unscramble("", (byte) 102, 69); encodedStrings[2] = StringDecoderThree.restore("", (byte) 102, 70); break;
                }
            }
        } catch (final Throwable E) { throw rethrow(E); }
    }

    // The name is fixed: the bootstrap method looks this decoder up as "a"
    private static String a(int assetBranchCount, final long assetStartPos) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is mixed with two constants and then split into eight key bytes the
        // same way as in initDecodedStrings.
        final long keySeed = assetStartPos ^ 0x7bL ^ 0x2112540ea5eae562L;
        // A slot is decrypted only while still null; later calls return the cached string.
        if (decodedCache[assetBranchCount] == null) {
            Cipher decryptor;
            SecretKeyFactory secretFactory;
            try { decryptor = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                secretFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception ex) { throw new RuntimeException(StringDecoderO.unmask("", (byte) 85, 68)); }

            final byte[] K1 = new byte[8]; K1[0] = (byte) (keySeed >>> 56);
            for (int n = 1; n < 8; n++) K1[n] = (byte) (keySeed << (n * 8) >>> 56);
            decryptor.init(2, secretFactory.generateSecret(new DESKeySpec(K1)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored text, decrypts it in one doFinal and reads the bytes as
            // UTF-8; bad key or padding surfaces as the declared checked exceptions.
            decodedCache[assetBranchCount] = new String(decryptor.doFinal(Base64.getDecoder().decode(encodedStrings[assetBranchCount])), StandardCharsets.UTF_8);
        }
        return decodedCache[assetBranchCount];
    }

    /**
     * Must equal the decoder's parameters and return type so the lookup and invokeExact match.
     */
    private static MethodType decodeType() { return MethodType.methodType(String.class, new Class<?>[] { int.class, long.class }); }
    private static MethodType bootstrapType() { return MethodType.methodType(Object.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class }); }

    // Lazily linked call sites, one cell per site
    private static final class LinkageCell {
        /**
         * Slot 0 holds previousMessage's site, 1 the bootstrap handle, 2 addMessage's site and 3
         * nextMessage's site.
         */
        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(0x04);
        /**
         * Either a linked value or the LinkageError from a failed attempt.
         */
        final Object value; final LinkageError error;
        LinkageCell(final Object value, final LinkageError error) { this.value = value; this.error = error; }
        /**
         * compareAndSet against null keeps the first stored cell; a racing thread's cell is
         * dropped and both get the winner back.
         */
        static LinkageCell store(final int index, final Object value, final LinkageError error) { cells.compareAndSet(index, null, new LinkageCell(value, error)); return cells.get(index); }
        /**
         * A failed linkage rethrows the same error on every use instead of retrying.
         */
        Object get() { if (error != null) { throw error; } return value; }
        /**
         * Runs the bootstrap with (lookup, name, type) and requires a CallSite whose target type
         * equals args[2]; Errors pass unchanged, other throwables become BootstrapMethodError.
         */
        static Object createSite(final MethodHandle mh, final Object... args) { try { final Object result = mh.invokeWithArguments(args); if (!(result instanceof CallSite)) { throw new ClassCastException(); } if (!((CallSite) result).getTarget().type().equals(args[2])) { throw new WrongMethodTypeException(); } return result; } catch (final Error err) { throw err; } catch (final Throwable t) { throw new BootstrapMethodError(t); } }
        static Object createConstant(final MethodHandle mh, final Object... args) { try { if (mh.type().parameterCount() < 2 || mh.type().parameterType(0) != MethodHandles.Lookup.class) { throw new BootstrapMethodError(); } return MethodHandles.identity((Class<?>) args[2]).invoke(mh.invokeWithArguments(args)); } catch (final Error err) { throw err; } catch (final Throwable t) { throw new BootstrapMethodError(t); } }
        /**
         * Reuses the cause if it already is a LinkageError; otherwise picks IllegalAccessError,
         * NoSuchMethodError, NoSuchFieldError or, by default, IncompatibleClassChangeError,
         * attaching the inner cause or the exception itself.
         */
        static LinkageError toError(final ReflectiveOperationException cause) { if (cause.getCause() instanceof LinkageError) { return (LinkageError) cause.getCause(); } LinkageError error = new IncompatibleClassChangeError(cause.getMessage()); if (cause instanceof IllegalAccessException) { error = new IllegalAccessError(cause.getMessage()); } if (cause instanceof NoSuchMethodException) { error = new NoSuchMethodError(cause.getMessage()); } if (cause instanceof NoSuchFieldException) { error = new NoSuchFieldError(cause.getMessage()); } error.initCause(cause.getCause() == null ? cause : cause.getCause()); return error; }
        /**
         * The cast to T is erased, so any throwable, checked ones included, leaves unchanged while
         * callers write throw.
         */
        static <T extends Throwable> RuntimeException propagate(final Throwable cause) throws T { throw (T) cause; }
    }

    private static String nextMessage(final int id, final long key) {
        LinkageCell cell = LinkageCell.cells.get(0x3);
        if (cell == null) {
            // A LinkageError is stored as well, so every later call fails the same way.
            try { cell = LinkageCell.store(0x3, LinkageCell.createSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null); } catch (LinkageError error) { cell = LinkageCell.store(0x3, null, error); }
        }
        try {
            // invokeExact needs exactly (int, long)String, which bootstrap's asType produces and
            // createSite checks.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(id, key);
        } catch (Throwable t) { throw LinkageCell.<RuntimeException>propagate(t); }
    }

    // Bootstrap for the message call sites; binds them to the string decoder
    private static Object bootstrap(final MethodHandles.Lookup caller, final String name, final MethodType type) {
        try {
            // Looks the decoder up by name and descriptor, adapts it to the requested type and
            // wraps it in a MutableCallSite.
            return new MutableCallSite(caller.findStatic(PieceList.class, new String(new byte[] {97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder18.decrypt("", (byte) 126, 67), PieceList.class.getClassLoader())).asType(type));
        } catch (Exception e) { throw new RuntimeException(DescriptorDecoder.reveal("", (byte) 126, 65) + name + StringDecoderE.decode("", (byte) 126, 66) + type.toString(), e); }
    }

    static private MethodHandle bootstrapHandle() {
        // Cell 1 caches the bootstrap handle shared by all three message helpers.
        LinkageCell cell = LinkageCell.cells.get(0x1);
        if (cell == null) {
            // Reflective failures become LinkageErrors so get rethrows them like any other linkage
            // failure.
            try { cell = LinkageCell.store(0x1, MethodHandles.lookup().findStatic(PieceList.class, "", bootstrapType()), null); } catch (final ReflectiveOperationException e) { cell = LinkageCell.store(0x1, null, LinkageCell.toError(e)); } catch (LinkageError error) { cell = LinkageCell.store(0x1, null, error); }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * Same erasure trick as propagate; lets the static initializer pass any throwable up.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable x) throws T { throw (T) x; }

    static private String previousMessage(int dummy, long dummy2) {
        // Cell 0, linked the same way as nextMessage; both parameters are forwarded as code and
        // key.
        LinkageCell cell = LinkageCell.cells.get(0x0);
        if (cell == null) {
            try { cell = LinkageCell.store(0x0, LinkageCell.createSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null); } catch (LinkageError error) { cell = LinkageCell.store(0x0, null, error); }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(dummy, dummy2);
        } catch (Throwable t) { throw LinkageCell.<RuntimeException>propagate(t); }
    }

    static private String addMessage(int dummy, long dummy2) {
        // Cell 2, used for the message add throws when the array is full.
        LinkageCell cell = LinkageCell.cells.get(0x2);
        if (cell == null) {
            try { cell = LinkageCell.store(0x2, LinkageCell.createSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null); } catch (LinkageError error) { cell = LinkageCell.store(0x2, null, error); }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(dummy, dummy2);
        } catch (Throwable t) { throw LinkageCell.<RuntimeException>propagate(t); }
    }

}
