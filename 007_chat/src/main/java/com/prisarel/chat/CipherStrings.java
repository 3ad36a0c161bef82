/*
 * Builds six public string constants when the class loads: the static initializer sets indices and
 * 64-bit keys, fills encodedTable, then passes each index and key through its own decodeSite
 * method. Each decodeSite method links a MutableCallSite, through a static method of this class
 * with a bootstrap signature, and invokes its target with the pair. Method a, whose (int, long) to
 * String signature matches decodeType, Base64-decodes the table entry at the index and decrypts it
 * with a key derived from the given value. It caches the UTF-8 text per index. CallSiteCell keeps
 * the handle and call sites in seven shared slots, so each slot is stored once and later calls
 * reuse it.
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

public class CipherStrings {

    public static final String stringAr;
    private static int stringAuIndex;
    public static final String stringAt;
    private static int encodedCount;
    private static long stringAsKey;
    public static final String stringAv;
    private static long stringAuKey;
    private static long tableSeed;
    private static long stringArKey;
    private static int stringAsIndex;
    private static long stringAqKey;
    public static final String stringAu;
    private static long stringAvKeyMask;
    private static long stringAqKeyMask;
    public static final String stringAq;
    /**
     * For int shifts Java uses only the low five bits of the distance, so x >>> n | x << -n is a
     * right rotation of x by n mod 32, and & ~0 keeps every bit; the result sizes decodedCache,
     * and every index passed to a must be below it.
     */
    private static int cacheSize = (24 >>> 162 | 24 << -162) & ~0;
    private static String[] encodedTable;
    public static final String stringAs;
    private static int stringAqIndex;
    private static String[] decodedCache;
    private static long stringAuKeyMask;
    private static int stringAtIndex;
    private static int stringAvIndex;
    private static int stringAsIndexMask;
    private static long stringAtKey;
    private static int stringArIndex;
    private static long stringAvKey;

    static {
        // Same rotation pattern; the result sizes encodedTable, so it must cover every index a
        // reads.
        encodedCount = (1572864 >>> 50 | 1572864 << -50) & ~0;
        stringAtIndex = Integer.reverse(0);
        // Long.reverse and Integer.reverse mirror the bit order, so stored literals differ from
        // the values used.
        stringAtKey = Long.reverse(-6778548073105511711L);
        stringAvIndex = Integer.reverse(Integer.MIN_VALUE);
        stringAvKey = Long.reverse(5183012537190525665L);
        stringAvKeyMask = Long.reverse(-1873497444986126336L);
        // The expression ~168 + 1 is -168, so this is the same rotation form as the lines around
        // it.
        stringAuIndex = 512 >>> 168 | 512 << ~168 + 1;
        stringAuKey = Long.reverse(5183012537190525665L);
        stringAuKeyMask = Long.reverse(-1873497444986126336L);
        stringAqIndex = 25165824 >>> 151 | 25165824 << ~151 + 1;
        stringAqKey = Long.reverse(5183012537190525665L);
        stringAqKeyMask = Long.reverse(-1873497444986126336L);
        stringAsIndex = Integer.reverse(536870912);
        stringAsIndexMask = Integer.reverse(-1);
        stringAsKey = Long.reverse(-6778548073105511711L);
        stringArIndex = (320 >>> 102 | 320 << -102) & ~0;
        stringArKey = Long.reverse(-6778548073105511711L);
        // Both arrays must exist before initEncodedTable writes entries and before any decodeSite
        // call reaches a, which reads both.
        decodedCache = new String[cacheSize];
        encodedTable = new String[encodedCount];

        // Must run before the constants below, because a decrypts the entries this step stores.
        initEncodedTable();

        stringAt = decodeSite0(stringAtIndex, stringAtKey);
        // This key and the next two are combined with a mask by XOR before use, and stringAs has
        // its index ANDed with a mask; the cached result depends only on the final index.
        stringAv = decodeSite1(stringAvIndex, stringAvKey ^ stringAvKeyMask);
        stringAu = decodeSite2(stringAuIndex, stringAuKey ^ stringAuKeyMask);
        stringAq = decodeSite3(stringAqIndex, stringAqKey ^ stringAqKeyMask);
        stringAs = decodeSite4(stringAsIndex & stringAsIndexMask, stringAsKey);
        stringAr = decodeSite5(stringArIndex, stringArKey);
    }

    // Links a call site to the decoding method "a".
    private static Object bootstrap(MethodHandles.Lookup lookup, String string, MethodType methodType) {
        // The handle found by name and descriptor is adapted with asType to the caller's requested
        // type, which CallSiteCell.site then checks against the type it asked for.
        try {
            return new MutableCallSite(
                    lookup.findStatic(
                            CipherStrings.class,
                            new String(new byte[]{(byte) 97}, StandardCharsets.UTF_8),
                            MethodType.fromMethodDescriptorString(
                                    StringDecoder26.reveal("", (byte) 63, 70),
                                    CipherStrings.class.getClassLoader()))
                            .asType(methodType));
        } catch (Exception exception) {
            // Any lookup or adaptation failure becomes an unchecked exception whose message
            // includes the requested name and type, with the original as cause.
            throw new RuntimeException(DefaultKeys.deobfuscate("", (byte) 63, 68) + string
                    + StringDecoderG.decrypt("", (byte) 63, 66) + methodType.toString(),
                    exception);
        }
    }

    private static void initEncodedTable() {
        try {
            tableSeed = -8695107721533081630L;

            // The key is built by the same XOR-and-split steps used in a.
            long key = tableSeed ^ 0xfc812c261fad0f85L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << (i * 8) >>> 56);
            }

            // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            int passes = 1;
            for (int pass = 0; pass < passes; pass++) {
                // With passes set to 1 the loop runs pass 0 once, so the table takes its six
                // entries from the case 0 helpers.
                switch (pass) {
                    case 0:
                        encodedTable[0] = EntryDecoder.reveal("", (byte) 66, 70);
                        encodedTable[1] = TableDecoder.deobfuscate("", (byte) 66, 68);
                        encodedTable[2] = SegmentDecoder.unscramble("", (byte) 66, 67);
                        encodedTable[3] = TextDecoder.unmask("", (byte) 66, 69);
                        encodedTable[4] = LabelDecoder.decode("", (byte) 66, 65);
                        encodedTable[5] = MessageDecoder.decode("", (byte) 66, 65);
                        break;
                    case 1:
                        encodedTable[0] = ValueDecoder.unscramble("", (byte) 66, 67);
                        encodedTable[1] = ValueDecoder.decrypt("", (byte) 66, 66);
                        encodedTable[2] = FieldDecoder.deobfuscate("", (byte) 66, 68);
                        encodedTable[3] = NameDecoder.deobfuscate("", (byte) 66, 68);
                        encodedTable[4] = TokenDecoder.reveal("", (byte) 66, 70);
                        encodedTable[5] = TableDecoder.decode("", (byte) 66, 65);
                        break;
                    case 2:
                        encodedTable[0] = PhraseDecoder.decode("", (byte) 66, 65);
                        break;
                    case 4:
                        encodedTable[0] = WordDecoder.deobfuscate("", (byte) 66, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows whatever the cipher setup or the helpers raised, checked or not, which
            // surfaces as a failure of class initialization.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the plain text for a table slot, decrypting it only on the first request for that
     * index; the seed is XORed with 103 and a fixed mask to form the cipher key.
     */
    private static String a(final int index, final long seed)
            throws InvalidAlgorithmParameterException,
            InvalidKeyException,
            InvalidKeySpecException,
            BadPaddingException,
            IllegalBlockSizeException {

        long key = seed ^ 103L ^ 0xfc812c261fad0f85L;
        Cipher cipher;
        SecretKeyFactory keyFactory;
        // A filled cache slot short-circuits all cipher work, so repeated decodes of one index
        // cost an array read.
        if (decodedCache[index] != null) {
            return decodedCache[index];
        }
        try {
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        } catch (Exception e) {
            // A cipher or key factory that cannot be obtained is reported as an unchecked
            // exception with a helper-built message.
            throw new RuntimeException(ErrorTextDecoder.unmask("", (byte) 126, 69));
        }

        byte[] keyBytes = new byte[8];
        // Splits the 64-bit key big-endian: byte i is (key << 8i) >>> 56, the i-th byte from the
        // top; for key 0x0102030405060708 the bytes are 01 02 03 04 05 06 07 08.
        keyBytes[0] = (byte) (key >>> 56);
        for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (key << (i * 8) >>> 56);
        }

        // DESKeySpec takes the eight bytes as the key material; a wrong key usually surfaces as
        // BadPaddingException from doFinal.
        cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

        // Invalid Base64 in the entry raises IllegalArgumentException from the decoder; the
        // decrypted bytes are read as UTF-8 and stored before returning.
        decodedCache[index] =
                new String(cipher.doFinal(Base64.getDecoder().decode(encodedTable[index])), StandardCharsets.UTF_8);
        return decodedCache[index];
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is erased, so nothing is checked at run time; callers write throw
        // sneakyThrow(x) so the compiler sees the path end, and the method never returns normally.
        throw (T) thrown;
    }

    /**
     * Uses slot 0; the first call links the call site, and later calls reuse whatever keep stored,
     * including a stored linkage error that get rethrows.
     */
    private static String decodeSite0(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(0);
        if (linked == null) {
            try {
                // The bootstrap method receives this class's lookup, a name and decodeType,
                // matching the (Lookup, String, MethodType) order that bootstrapType declares.
                linked = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to be exactly (int, long) to String; the
            // String cast and the argument types form that type, and CallSiteCell.site has already
            // checked the target against it.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Exceptions from the target pass through unchanged and unwrapped.
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 1 holds the handle of a static method of this class with the bootstrap signature; every
     * decodeSite method shares it, so the lookup is done once.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCell linked = CallSiteCell.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(1,
                        MethodHandles.lookup().findStatic(CipherStrings.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective lookup failure is turned into the matching linkage error and
                // stored, so later calls fail the same way without a second lookup.
                linked = CallSiteCell.keep(1, null, CallSiteCell.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decodeType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same as decodeSite0 but stored in slot 2.
     */
    private static String decodeSite1(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(2, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Same pattern, slot 3.
     */
    private static String decodeSite2(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(3, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Same pattern, slot 4.
     */
    private static String decodeSite3(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(4, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Same pattern, slot 5.
     */
    private static String decodeSite4(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(5, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Same pattern, slot 6, the last of the seven slots.
     */
    private static String decodeSite5(int index, long key) {
        CallSiteCell linked = CallSiteCell.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(6, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    // Holds a linked value, or the error raised while linking it.
    private static final class CallSiteCell {
        /**
         * Slot 1 is the bootstrap handle; slots 0 and 2 to 6 are the call sites of decodeSite0 to
         * decodeSite5.
         */
        static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first stored cell win; rereading the slot makes a thread
         * that lost a race use the winner's value.
         */
        static CallSiteCell keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCell(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                // Replays the linking error on every use, so a failed slot never retries.
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                CallSite callSite = (CallSite) made;
                // arguments[2] is the requested MethodType, so a site whose target has any other
                // type is rejected before use.
                if (!callSite.getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                // Errors such as WrongMethodTypeException keep their own type; any other throwable
                // from the bootstrap is wrapped in BootstrapMethodError.
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as is; otherwise the exception kind picks the
            // error, with IncompatibleClassChangeError as the fallback, so a NoSuchMethodException
            // with no cause becomes a NoSuchMethodError whose cause is that exception.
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

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // Same unchecked rethrow as sneakyThrow, used to pass target exceptions out of the
            // decodeSite methods.
            throw (T) throwable;
        }
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decode(String text, byte key, int hash) {
        // The key and hash arguments are ignored.
        return text;
    }
}
