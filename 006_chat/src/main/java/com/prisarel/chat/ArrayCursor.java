/*
 * Holds a caller-supplied array as a fixed-capacity container: add fills slots in order, and a
 * cursor that starts one before index 0 walks forward with next and back with previous. When a
 * slot or a step is missing, the message for the IllegalStateException comes from a stored Base64
 * string. The add, next and previous error paths each take a call site from SiteLinkage, which is
 * linked once by invoking the bootstrap c. That site points at a, which decrypts the entry and
 * caches the result. The static initializer must set every step, flag, offset and array size
 * before initStrings fills the encrypted entries, and all of that finishes before any instance
 * exists.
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
 * Fixed-size array filled through {@link #add(Object)} and read with a cursor in both directions.
 */
public class ArrayCursor<T> {
    /**
     * The x >>> n | x << -n form rotates x right by n mod 32. Here 128 rotated right by 7 (71 mod
     * 32) gives 1, and the left shift by 25 overflows to 0, so each add advances count by one.
     */
    private static int addStep = 128 >>> 71 | 128 << ~71 + 1;
    private static int copyTargetOffset;
    /**
     * This is the constructor's array itself. Its length is the capacity, and getArray hands the
     * same reference back out.
     */
    private final T[] items;
    private static int previousStep;
    /**
     * startCursor is -1 by the time any instance exists, so a new cursor sits before items[0] and
     * the first next() reads items[0].
     */
    private int cursor = ArrayCursor.startCursor;
    /**
     * Holds one Base64 entry per message index: 0 for add, 1 for next, 2 for previous. Its size of
     * 3 is set in the static initializer.
     */
    private static String[] encryptedstrings;
    private static int nextMissingFlag;
    private static int copySourceOffset;
    private static int decryptedSize;
    private static int rewindPosition;
    private static int nextStep;
    private static long keySeed;
    private static int lastIndexOffset;
    private static int previousMissingFlag;
    private static int previousAvailableFlag;
    private static int encryptedSize;
    private static int previousMessageIndex;
    /**
     * Counts the filled slots and is also the index of the next add. It starts at 0 even if the
     * supplied array already holds elements.
     */
    private int count;
    private static long previousMessageKey;
    private static long addMessageKey;
    /**
     * Acts as a cache parallel to encryptedstrings. An entry stays null until a decrypts that
     * index.
     */
    private static String[] decryptedstrings;
    private static int nextAvailableFlag;
    private static long nextMessageKey;
    private static long addMessageMask;
    private static long previousMessageMask;
    private static int startCursor;
    private static int addMessageIndex = Integer.reverse(0);
    private static int nextMessageIndex;

    /**
     * Returns true only when cursor > 0, because previous() decrements before it reads. At cursor
     * 0 the read would be items[-1].
     */
    public boolean hasPrevious() {
        if (this.cursor > 0) {
            // previousAvailableFlag is 1 and previousMissingFlag is 0, so the & 1 tests give true
            // here and false in the other branch.
            return (ArrayCursor.previousAvailableFlag & 1) != 0;
        }
        return (ArrayCursor.previousMissingFlag & 1) != 0;
    }

    public boolean hasNext() {
        // The bound is items.length minus lastIndexOffset (1), not count. It stays true while
        // cursor is at most length-2, so the increment in next stays inside the array, and slots
        // not yet filled by add are returned as they are in the array.
        if (this.cursor < this.items.length - ArrayCursor.lastIndexOffset) {
            return (ArrayCursor.nextAvailableFlag & 1) != 0;
        }
        return (ArrayCursor.nextMissingFlag & 1) != 0;
    }

    public T next() {
        if (this.hasNext()) {
            // nextStep is 1. For length 3, successive calls move the cursor -1→0→1→2 and return
            // items[0..2]. After that, hasNext is false.
            this.cursor += ArrayCursor.nextStep;
            return this.items[this.cursor];
        }
        // nextMessageIndex is 1. A failure while building the message propagates in place of this
        // IllegalStateException.
        throw new IllegalStateException(ArrayCursor.nextErrorMessage(ArrayCursor.nextMessageIndex, ArrayCursor.nextMessageKey));
    }

    /**
     * Runs once from the static initializer. It derives an 8-byte key from keySeed and prepares a
     * decrypting cipher, then stores the encrypted entries. Any failure is rethrown unchanged, so
     * even checked crypto exceptions escape class initialization.
     */
    private static void initStrings() {
        try {
            ArrayCursor.keySeed = 2040866418789504059L;
            long l = ArrayCursor.keySeed ^ 0x2BD8393857050EC5L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (19 + 49), (byte) (5 + 64),
                    (byte) (19 + 64), (byte) (21 + 26), (byte) (8 + 59), 66, (byte) (10 + 57), (byte) (26 + 21),
                    (byte) (20 + 60), (byte) (35 + 40), (byte) (34 + 33), 83, (byte) (13 + 40), (byte) (2 + 78),
                    (byte) (43 + 54), (byte) (90 + 10), (byte) (27 + 73), (byte) (64 + 41), (byte) (93 + 17),
                    (byte) (54 + 49)}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (36 + 33), 83},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Splits l into big-endian bytes: byte i is taken from bits 63-8i down to 56-8i. For
            // example, l = 0x0102030405060708 yields {1,2,3,4,5,6,7,8}.
            keyBytes[0] = (byte) (l >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (l << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int strCount = 1;
            for (int strIndex = 0; strIndex < strCount; strIndex++) {
                switch (strIndex) {
                    case 0:
                        // Case 0 fills all three slots. Their indices match addMessageIndex 0,
                        // nextMessageIndex 1 and previousMessageIndex 2.
                        ArrayCursor.encryptedstrings[0] = StringDecoderHelper6.decode("\u0514\u051b\u0508\u052d\u051e\u0509\u050a\u0530\u0550\u0525\u0522\u0555\u0524\u0515\u0511\u0531\u0555\u0548\u055a\u055e\u0551\u055e\u0525\u0526",
                                (byte) 95, 68);
                        ArrayCursor.encryptedstrings[1] = TextDecoderHelper6.decode("\u0506\u0522\u052d\u050b\u0529\u0518\u0550\u050b\u054b\u0527\u0521\u0514\u0515\u0549\u0555\u0549\u0527\u0555\u053c\u0532\u0547\u0531\u0559\u0522\u0555\u053a\u0566\u0559\u0542\u053c\u0535\u0557\u0527\u0569\u0543\u0546\u055e\u0564\u0546\u053e\u054c\u0563\u0534\u0546\u0571\u052f\u0543\u0568\u0565\u056b\u053b\u0551\u055b\u0558\u0545\u0546",
                                (byte) 95, 67);
                        ArrayCursor.encryptedstrings[2] = TextUnmasker.decode("\u0574\u0574\u0566\u0592\u0550\u0592\u0554\u0577\u056e\u0576\u0556\u0580\u0598\u056e\u059c\u0578\u0583\u0578\u055f\u0563\u059c\u0565\u059a\u0588\u058a\u0579\u0583\u0597\u05b1\u0590\u0571\u05af\u05ab\u056f\u05a8\u05a7\u0589\u0575\u05ab\u059a\u0597\u05ac\u058d\u0594\u05b1\u0589\u05b3\u05ae\u05ac\u0592\u057c\u059f\u0580\u05c7\u058e\u058f",
                                (byte) 95, 70);
                        break;
                    case 1:
                        ArrayCursor.encryptedstrings[0] = StringUnscrambler.decode("\u017f\u0186\u0173\u0198\u0189\u0174\u0175\u019b\u01bb\u0190\u018e\u01ad\u0196\u017d\u0196\u0177\u0195\u01a6\u017e\u01bc\u019e\u01a6\u0196\u01a3\u018d\u018e\u01b8\u01c7\u01b2\u01a7\u01b4\u01a4",
                                (byte) 95, 66);
                        ArrayCursor.encryptedstrings[1] = TextUnmasker.decodeText("\u0506\u0522\u052d\u050b\u0529\u0518\u0550\u050b\u054b\u0527\u0521\u0514\u0515\u0549\u0555\u0549\u0527\u0555\u053c\u0532\u0547\u0531\u0559\u0522\u0555\u053a\u0566\u0559\u0542\u053c\u0535\u0557\u0527\u0569\u0543\u0546\u055e\u0564\u0546\u053e\u054c\u0563\u052b\u054e\u0530\u0536\u0530\u0577\u0554\u057b\u0536\u0538\u0570\u0558\u0545\u0546",
                                (byte) 95, 67);
                        ArrayCursor.encryptedstrings[2] = TextUnscrambler.decode("\u052b\u052b\u051d\u0549\u0507\u0549\u050b\u052e\u0525\u052d\u050d\u0537\u054f\u0525\u0553\u052f\u053a\u052f\u0516\u051a\u0553\u051c\u0551\u053f\u0541\u0530\u053a\u054e\u0568\u0547\u0528\u0566\u0562\u0526\u055f\u055e\u0540\u052c\u0562\u0551\u054e\u0563\u0541\u0546\u0569\u0576\u0573\u054f\u0575\u054d\u054a\u053a\u0578\u056e\u0545\u0546",
                                (byte) 95, 67);
                        break;
                    case 2:
                        ArrayCursor.encryptedstrings[0] = StringRestorer.decode("\u016f\u01ab\u01aa\u0190\u01ad\u0195\u0179\u0189\u01b4\u01b0\u01ba\u0185",
                                (byte) 95, 65);
                        break;
                    case 4:
                        ArrayCursor.encryptedstrings[0] = TextRestorer.decode("\u01a0\u01a2\u0180\u01a4\u018e\u0188\u0198\u0193\u01b8\u01ad\u01b5\u019f\u01c1\u01c4\u01c0\u0194\u01a0\u0182\u0196\u019d\u019a\u0193\u0190\u0191",
                                (byte) 95, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            throw ArrayCursor.rethrow(throwable);
        }
    }

    /**
     * For capacity 2: add(a) stores items[0] and makes count 1; add(b) stores items[1] and makes
     * count 2; a third add throws. add never moves the cursor.
     */
    public void add(T item) {
        if (this.count != this.items.length) {
            int index = this.count;
            this.count = index + ArrayCursor.addStep;
            this.items[index] = item;
            return;
        }
        // Uses message index 0 and the key addMessageKey XOR addMessageMask. The same two literals
        // are assigned to previousMessageKey and previousMessageMask.
        throw new IllegalStateException(ArrayCursor.addErrorMessage(ArrayCursor.addMessageIndex, ArrayCursor.addMessageKey ^ ArrayCursor.addMessageMask));
    }

    /**
     * Because this is the live array, writes through it change what next and previous return.
     */
    public T[] getArray() {
        return this.items;
    }

    public T previous() {
        if (this.hasPrevious()) {
            // The cursor is decremented before the read. So after next() returned items[2],
            // previous() returns items[1], not items[2] again. From cursor 1 it returns items[0]
            // and leaves the cursor at 0, where hasPrevious is false.
            this.cursor -= ArrayCursor.previousStep;
            return this.items[this.cursor];
        }
        throw new IllegalStateException(ArrayCursor.previousErrorMessage(ArrayCursor.previousMessageIndex, ArrayCursor.previousMessageKey ^ ArrayCursor.previousMessageMask));
    }

    // Looked up by name from c(...): decrypts an entry of encryptedstrings once and caches it.
    private static String a(int stringIndex, long RoundKey) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Derives the key by XOR with 0x53 and the same constant used in initStrings, then splits
        // it into bytes big-endian as initStrings does.
        long k = RoundKey ^ 0x53L ^ 0x2BD8393857050EC5L;
        // Only the first call for an index decrypts. Later calls return the cached string.
        if (ArrayCursor.decryptedstrings[stringIndex] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{68, (byte) (31 + 38), (byte) (52 + 31),
                        (byte) (26 + 21), (byte) (11 + 56), 66, (byte) (65 + 2), (byte) (42 + 5), (byte) (30 + 50),
                        (byte) (10 + 65), (byte) (13 + 54), (byte) (32 + 51), (byte) (20 + 33), (byte) (34 + 46),
                        (byte) (52 + 45), (byte) (38 + 62), (byte) (96 + 4), (byte) (14 + 91), (byte) (101 + 9),
                        (byte) (2 + 101)}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (45 + 23), 69, (byte) (73 + 10)},
                        StandardCharsets.UTF_8));
            }
            catch (Exception exception) {
                // Only failure to obtain the cipher or key factory is wrapped here. Errors from
                // init or doFinal propagate as the declared checked exceptions.
                throw new RuntimeException(StringDecoderHelper6.decodeMessage("\u056c\u0579\u0578\u053b\u057b\u0577\u0572\u057b\u0586\u0575\u0542\u0577\u057d\u0577\u058b\u0547\u08c1\u08cb\u08d3\u08d1\u08c6\u08b1\u08e7\u08e5\u08e8\u08d4\u08e9\u08c4\u08b8\u08ce",
                        (byte) 77, 69));
            }
            byte[] byArray = new byte[8];
            byArray[0] = (byte) (k >>> 56);
            for (int i = 1; i < 8; i++) {
                byArray[i] = (byte) (k << i * 8 >>> 56);
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(byArray)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the entry, decrypts it, and reads the plaintext as UTF-8.
            ArrayCursor.decryptedstrings[stringIndex] = new String(cipher.doFinal(Base64.getDecoder().decode(ArrayCursor.encryptedstrings[stringIndex])), StandardCharsets.UTF_8);
        }
        return ArrayCursor.decryptedstrings[stringIndex];
    }

    /**
     * Afterwards hasPrevious is false and the next call to next() returns items[0] again.
     */
    public void rewind() {
        // Moves the cursor back to startCursor. This does not clear items or count.
        this.cursor = ArrayCursor.startCursor;
    }

    /**
     * Returns the number of successful add calls, which is at most items.length.
     */
    public int size() {
        return this.count;
    }

    /**
     * A null array fails with NullPointerException on the first access to items.length, in add,
     * hasNext or copyInto.
     */
    public ArrayCursor(T[] items) {
        this.items = items;
    }

    // Bootstrap for the string call sites, looked up by name from bootstrapHandle().
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType methodType) {
        try {
            // Resolves a static method of this class by name and descriptor, adapts it with asType
            // to the type the call site requests, and wraps it in a MutableCallSite.
            return new MutableCallSite(lookup.findStatic(ArrayCursor.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorDecoder.decode("\u046a\u048c\u048e\u046e\u0492\u04b1\u04a9\u04bf\u04ab\u047a\u04b8\u04ae\u04bc\u04b6\u047f\u04a4\u04c6\u04c5\u04bd\u04c3\u04bd\u0492",
                    (byte) 47, 67), ArrayCursor.class.getClassLoader()))
                    .asType(methodType));
        }
        catch (Exception exception) {
            // The message appends the requested name and method type, and the lookup failure is
            // kept as the cause.
            throw new RuntimeException(MessageDecoderHelper6.decode("\u0140\u014d\u014c\u010f\u014f\u014b\u0146\u014f\u015a\u0149\u0116\u014b\u0151\u014b\u015f\u011b\u0495\u049f\u04a7\u04a5\u049a\u0485\u04bb\u04b9\u04bc\u04a8\u04bd\u0498\u048c\u04a2\u0135",
                    (byte) 47, 66) + name + FragmentDecoder.decode("\u0525", (byte) 47, 69)
                    + methodType.toString(), exception);
        }
    }

    public T[] copyInto(T[] target) {
        // Copies count elements from items[0] to target[0], ignoring the cursor. Per
        // System.arraycopy, a target shorter than count throws IndexOutOfBoundsException and a
        // null target throws NullPointerException.
        System.arraycopy(this.items, ArrayCursor.copySourceOffset, target, ArrayCursor.copyTargetOffset, this.count);
        return target;
    }

    /**
     * The cast to the erased type parameter is unchecked, so the throwable is thrown unchanged,
     * including checked exceptions. The RuntimeException return type lets callers write throw
     * rethrow(t).
     */
    private static <E extends Throwable> RuntimeException rethrow(Throwable throwable) throws E {
        throw (E) throwable;
    }

    private static String nextErrorMessage(int index, long key) {
        // Uses cell 0. The first call links a site by invoking the bootstrap with a lookup, a name
        // and decryptType. A LinkageError is cached instead, so later calls rethrow that same
        // error without relinking.
        SiteLinkage linked = SiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = SiteLinkage.keep(0, SiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linked = SiteLinkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs exactly (int,long)String, which site already checked against the
            // target's type.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable throwable) {
            throw SiteLinkage.pass(throwable);
        }
    }

    /**
     * Cell 1 holds the handle to c. A reflective lookup failure is turned into a LinkageError by
     * failure and cached, so every later call rethrows it through get().
     */
    private static MethodHandle bootstrapHandle() {
        SiteLinkage linked = SiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = SiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(ArrayCursor.class, "c", bootstrapType()),
                        null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                linked = SiteLinkage.keep(1, null, SiteLinkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linked = SiteLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * This matches c's parameters (Lookup, String, MethodType) and Object return, as findStatic
     * requires.
     */
    private static MethodType bootstrapType() {
        Class[] classArray = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        MethodType methodType = MethodType.methodType(Object.class, (Class[])classArray);
        return methodType;
    }

    /**
     * This (int,long)String type serves both as the requested call-site type and as arguments[2],
     * which site compares with the target's type.
     */
    private static MethodType decryptType() {
        Class[] classArray = new Class[]{Integer.TYPE, Long.TYPE};
        MethodType methodType = MethodType.methodType(String.class, (Class[])classArray);
        return methodType;
    }

    private static String addErrorMessage(int index, long key) {
        // Follows the same pattern as nextErrorMessage, but uses cell 2 and serves add's message.
        SiteLinkage linked = SiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = SiteLinkage.keep(2, SiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linked = SiteLinkage.keep(2, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable throwable) {
            throw SiteLinkage.pass(throwable);
        }
    }

    private static String previousErrorMessage(int index, long key) {
        // Follows the same pattern as nextErrorMessage, but uses cell 3 and serves previous's
        // message.
        SiteLinkage linked = SiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = SiteLinkage.keep(3, SiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                linked = SiteLinkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable throwable) {
            throw SiteLinkage.pass(throwable);
        }
    }

    // Lazily linked call sites and handles, each kept once per cell together with a linkage failure.
    private static final class SiteLinkage {
        /**
         * Cell 0 serves next, 1 the bootstrap handle, 2 add and 3 previous.
         */
        static final AtomicReferenceArray<SiteLinkage> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        SiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs the entry only if the cell is still null, and the method then
         * returns whatever the cell holds. Threads that race therefore all end up using the first
         * stored result.
         */
        static SiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new SiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * A cached failure is thrown again on every call, so a cell never retries linking.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The arguments are the lookup, the name and the requested type, matching c's three
         * parameters, so arguments[2] is the type being checked.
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
         * A LinkageError cause is returned as is. Otherwise the exception type picks the error:
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError, with
         * IncompatibleClassChangeError for anything else.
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
            // The cause is the exception's own cause if it has one, and the exception itself
            // otherwise.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Uses the same erased-cast rethrow as rethrow, letting checked throwables from
         * invokeExact leave without being declared.
         */
        static <E extends Throwable> RuntimeException pass(Throwable thrown) throws E {
            throw (E) thrown;
        }
    }

    static {
        // The order matters: both sizes are set before the arrays are allocated, and the arrays
        // exist before initStrings writes into encryptedstrings.
        ArrayCursor.addMessageKey = Long.reverse(-2581935156885894600L);
        ArrayCursor.addMessageMask = Long.reverse(-3891110078048108544L);
        ArrayCursor.lastIndexOffset = Integer.reverse(Integer.MIN_VALUE);
        // 2^25 rotated right by 25 (153 mod 32) is 1, so nextAvailableFlag is 1. The same rotation
        // makes previousAvailableFlag 1, while rotating 0 leaves the missing flags at 0.
        ArrayCursor.nextAvailableFlag = (33554432 >>> 153 | 33554432 << -153) & ~0;
        ArrayCursor.nextMissingFlag = (0 >>> 9 | 0 << ~9 + 1) & ~0;
        ArrayCursor.previousAvailableFlag = (4194304 >>> 150 | 4194304 << ~150 + 1) & ~0;
        ArrayCursor.previousMissingFlag = (0 >>> 232 | 0 << -232) & ~0;
        ArrayCursor.nextStep = (16 >>> 4 | 16 << -4) & ~0;
        // 2^17 rotated right by 17 (81 mod 32) gives nextMessageIndex 1. Likewise, 2^21 rotated
        // right by 20 (84 mod 32) gives previousMessageIndex 2.
        ArrayCursor.nextMessageIndex = 131072 >>> 81 | 131072 << -81;
        ArrayCursor.nextMessageKey = Long.reverse(1597405297313925688L);
        ArrayCursor.previousStep = Integer.reverse(Integer.MIN_VALUE);
        ArrayCursor.previousMessageIndex = 2097152 >>> 84 | 2097152 << ~84 + 1;
        ArrayCursor.previousMessageKey = Long.reverse(-2581935156885894600L);
        ArrayCursor.previousMessageMask = Long.reverse(-3891110078048108544L);
        ArrayCursor.rewindPosition = (0 >>> 98 | 0 << ~98 + 1) & ~0;
        ArrayCursor.copySourceOffset = (0 >>> 133 | 0 << -133) & ~0;
        ArrayCursor.copyTargetOffset = 0 >>> 209 | 0 << ~209 + 1;
        // Reversing the bits of -1 leaves -1, so startCursor is one before the first slot.
        ArrayCursor.startCursor = Integer.reverse(-1);
        // 24 rotated right by 3 (99 mod 32) and 384 rotated right by 7 (39 mod 32) both give 3, so
        // both arrays hold three entries.
        ArrayCursor.decryptedSize = (24 >>> 99 | 24 << ~99 + 1) & ~0;
        ArrayCursor.encryptedSize = 384 >>> 39 | 384 << -39;
        ArrayCursor.decryptedstrings = new String[ArrayCursor.decryptedSize];
        ArrayCursor.encryptedstrings = new String[ArrayCursor.encryptedSize];
        initStrings();
    }
}
