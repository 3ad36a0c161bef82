/*
 * Holds an immutable record of an enabled flag, a level, a timestamp and an optional Throwable,
 * and toString renders it by joining the field values with five text pieces fetched at run time.
 * Each piece comes from a decodePartN method that links a call site once per cell through the
 * bootstrap method c. That site targets a, which decrypts a Base64 entry of encodedStrings with a
 * DES key built from a long and caches the text in decodedStrings. Class loading must finish
 * first: the static block sizes both arrays, and initStrings fills encodedStrings before any piece
 * is asked for.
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

public class DiagnosticReport {

    /**
     * ANDed with mask0 to form the index that toString passes to decodePart0.
     */
    private static int baseMask = Integer.reverse(0);
    private final boolean enabled;
    private final int level;
    private final long timestamp;
    private final Throwable error;

    /**
     * These masks and salts are fixed at class load and only feed the index and key arguments that
     * toString hands to the decodePartN methods; changing one changes which entry a decrypts or
     * the key it derives.
     */
    private static int mask0;
    private static long salt0;
    private static int mask1;
    private static long salt1;
    private static long salt2;
    private static int mask2;
    private static long salt3;
    private static long salt4;
    private static int mask3;
    private static int mask4;
    private static long salt5;
    private static int mask5;
    private static long salt6;
    /**
     * tableSize bounds decodedStrings and cacheSize bounds encodedStrings, so any index that a is
     * given must be below both, and cacheSize must be at least five because initStrings writes
     * entries 0 to 4.
     */
    private static int tableSize;
    private static int cacheSize;
    private static String[] decodedStrings;
    private static String[] encodedStrings;
    /**
     * Set in initStrings and XORed there with a fixed constant to give the DES key bytes.
     */
    private static long cipherKey;

    static {
        mask0 = Integer.reverse(-1);
        salt0 = Long.reverse(6669527088556102813L);
        mask1 = Integer.reverse(Integer.MIN_VALUE);
        salt1 = Long.reverse(-248001939084979043L);
        salt2 = Long.reverse(-6917529027641081856L);
        mask2 = Integer.reverse(1073741824);
        salt3 = Long.reverse(-248001939084979043L);
        salt4 = Long.reverse(-6917529027641081856L);
        mask3 = Integer.reverse(-1073741824);
        // Java uses only the low five bits of an int shift count, so this is a rotation; rotating
        // -1, with all bits set, gives -1 again, which makes mask3 & mask4 in toString equal to
        // mask3.
        mask4 = -1 >>> 25 | -1 << -25;
        salt5 = Long.reverse(6669527088556102813L);
        mask5 = Integer.reverse(536870912);
        salt6 = Long.reverse(6669527088556102813L);
        tableSize = Integer.reverse(-1610612736);
        // Shift counts are masked the same way, so >>> 215 acts as >>> 23 and << -215 as << 9,
        // which makes this a rotation of the literal.
        cacheSize = 41943040 >>> 215 | 41943040 << -215;
        // Order matters here: both sizes must be set before the arrays are created, and the arrays
        // must exist before initStrings writes into encodedStrings.
        decodedStrings = new String[tableSize];
        encodedStrings = new String[cacheSize];
        initStrings();
    }

    // Decrypts and caches the encoded entry at index i; the bootstrap method finds it by the name "a".
    private static String a(int i, long inputKey) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key long is the caller's key XORed with 5 and with the same constant that
        // initStrings uses; for a caller key k, the bytes below come from k ^ 5 ^ constant.
        long des56 = inputKey ^ 5L ^ 0x888CC895B9380E67L;
        // Decryption runs only on the first request for index i; later calls return the cached
        // text without touching the cipher.
        if (decodedStrings[i] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                // The cipher and key factory are named by byte arrays built from sums; any lookup
                // failure becomes an unchecked RuntimeException.
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (22 + 46), (byte) (55 + 14), (byte) (16 + 67), (byte) (16 + 31), (byte) (51 + 16), (byte) (34 + 32), (byte) (46 + 21), (byte) (39 + 8), (byte) (16 + 64), (byte) (62 + 13), (byte) (67), (byte) (16 + 67), (byte) (35 + 18), (byte) (11 + 69), (byte) (32 + 65), (byte) (2 + 98), (byte) (37 + 63), (byte) (28 + 77), (byte) (110), (byte) (28 + 75)}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (42 + 26), (byte) (69), (byte) (9 + 74)}, StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                throw new RuntimeException(TextUnmasker.decode("\u01ae\u01bb\u01ba\u017d\u01bd\u01b9\u01b4\u01bd\u01c8\u01b7\u0184\u01b9\u01bf\u01b9\u01cd\u0189\u0517\u051f\u0510\u0521\u0514\u051e\u0507\u051a\u0522\u052c\u052d", (byte) 102, 66));
            }
            byte[] des56Data = new byte[8];
            // Splits the 64-bit long into eight big-endian bytes: byte 0 is the top eight bits,
            // and for pos = 1 the left shift by 8 moves bits 55 to 48 to the top, where >>> 56
            // isolates them.
            des56Data[0] = (byte) (des56 >>> 56);
            for (int pos = 1; pos < 8; pos++) {
                des56Data[pos] = (byte) ((des56 << (pos * 8)) >>> 56);
            }
            // A new Cipher is built on each miss, so no cipher state is shared between threads.
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(des56Data)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the entry that initStrings stored, decrypts it and reads the bytes as
            // UTF-8 before caching the text.
            decodedStrings[i] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[i])), StandardCharsets.UTF_8);
        }
        return decodedStrings[i];
    }

    public Throwable getError() {
        return error;
    }

    /**
     * error may be null, and string concatenation then shows it as null in toString.
     */
    public DiagnosticReport(boolean enabled, int level, long timestamp, Throwable error) {
        this.enabled = enabled;
        this.level = level;
        this.timestamp = timestamp;
        this.error = error;
    }

    /**
     * Fills encodedStrings at class load. Any failure, including the checked crypto exceptions, is
     * rethrown unchanged, so class initialisation fails with ExceptionInInitializerError.
     */
    private static void initStrings() {
        try {
            cipherKey = -5104024617017183937L;
            // Builds the key bytes from cipherKey the same way a does, but without the extra XOR
            // with 5.
            long des56 = cipherKey ^ 0x888CC895B9380E67L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (30 + 38), (byte) (15 + 54), (byte) (43 + 40), (byte) (13 + 34), (byte) (67), (byte) (29 + 37), (byte) (38 + 29), (byte) (11 + 36), (byte) (25 + 55), (byte) (29 + 46), (byte) (53 + 14), (byte) (58 + 25), (byte) (23 + 30), (byte) (65 + 15), (byte) (49 + 48), (byte) (42 + 58), (byte) (100), (byte) (10 + 95), (byte) (57 + 53), (byte) (8 + 95)}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (68), (byte) (52 + 17), (byte) (13 + 70)}, StandardCharsets.UTF_8));
            byte[] des56Data = new byte[8];
            des56Data[0] = (byte) (des56 >>> 56);
            for (int i = 1; i < 8; i++) {
                des56Data[i] = (byte) ((des56 << (i * 8)) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(des56Data)), new IvParameterSpec(new byte[8]));
            // With length 1 the loop makes a single pass, i = 0, so entries 0 to 4 come from case
            // 0.
            int length = 1;
            for (int i = 0; i < length; i++) {
                switch (i) {
                    case 0:
                        // Each helper unmasks a char literal using its byte and int arguments; the
                        // results are the Base64 texts that a decrypts later.
                        encodedStrings[0] = StringUnmasker.decode("\u0565\u0598\u059e\u058f\u0570\u058a\u05ad\u058a\u059f\u05ae\u0582\u0590\u05ad\u0592\u05a8\u057b\u05b1\u0578\u057b\u05ba\u05c1\u058b\u05b9\u0597\u05ad\u057d\u0591\u0584\u0586\u0582\u059c\u05a7", (byte) 119, 70);
                        encodedStrings[1] = TextUnscrambler.decode("\u0571\u0568\u054c\u0566\u058c\u0590\u0581\u0583\u0558\u058c\u058d\u0590\u056c\u057a\u055b\u059a\u059a\u05a1\u059c\u056f\u0592\u0580\u056d\u056e", (byte) 119, 67);
                        encodedStrings[2] = StringUnscrambler.decode("\u01a2\u01bb\u01dd\u01a0\u01eb\u01b4\u01cd\u01c8\u01d7\u01bf\u01d0\u01ad\u01c0\u01e9\u01e4\u01c3\u01ca\u01eb\u01e8\u01b0\u01d3\u01f3\u01f8\u01fa\u01d6\u01b7\u01ba\u01b3\u01fe\u01dc\u01f6\u01db", (byte) 119, 66);
                        encodedStrings[3] = TextDeobfuscator.decode("\u0567\u0574\u057e\u0565\u0565\u0596\u059a\u0594\u0599\u0577\u055a\u057a\u0573\u0571\u0578\u058f\u0584\u056d\u056d\u05a5\u0572\u0570\u056d\u056e", (byte) 119, 67);
                        encodedStrings[4] = StringDeobfuscator.decode("\u059c\u05a8\u0564\u05a4\u056a\u05a9\u05ac\u05b1\u056a\u0586\u05a4\u057b", (byte) 119, 69);
                        break;
                    case 1:
                        encodedStrings[0] = LiteralDecoder.decode("\u019f\u01d2\u01d8\u01c9\u01aa\u01c4\u01e7\u01c4\u01d9\u01e8\u01bc\u01ca\u01e7\u01cc\u01e2\u01b5\u01eb\u01b2\u01b5\u01f4\u01fb\u01cc\u01ba\u01d4\u01be\u01ea\u01d8\u01d9\u01fe\u01d7\u01c2\u01cd\u01e6\u0206\u01e3\u01e8\u01fd\u01e6\u01c6\u01e5\u01de\u01cf\u01c7\u01d5", (byte) 119, 66);
                        encodedStrings[1] = LiteralUnmasker.decode("\u0571\u0568\u054c\u0566\u058c\u0590\u0581\u0583\u0558\u058c\u058d\u0589\u057e\u057b\u0569\u05a3\u0592\u05a0\u05a4\u0577\u059a\u05a2\u0587\u0593\u0574\u0565\u0566\u059e\u05a0\u05a3\u05ad\u05aa", (byte) 119, 67);
                        encodedStrings[2] = LiteralUnscrambler.decode("\u0568\u0581\u05a3\u0566\u05b1\u057a\u0593\u058e\u059d\u0585\u0596\u0573\u0586\u05af\u05aa\u0589\u0590\u05b1\u05ae\u0576\u0599\u05be\u05a1\u057b\u05a2\u058d\u0586\u05c1\u0587\u05a5\u0586\u0584", (byte) 119, 69);
                        encodedStrings[3] = LiteralDeobfuscator.decode("\u0567\u0574\u057e\u0565\u0565\u0596\u059a\u0594\u0599\u0577\u0559\u056f\u0568\u057f\u0589\u059d\u0570\u058f\u058f\u05a0\u0590\u0570\u056d\u056e", (byte) 119, 68);
                        encodedStrings[4] = ConstantDecoder.decode("\u01c2\u019d\u01e0\u01b1\u01a1\u01a2\u01b4\u01a8\u01ee\u01c6\u01ea\u01b5", (byte) 119, 65);
                        break;
                    case 2:
                        encodedStrings[0] = TextUnmasker.decode("\u019e\u01e7\u01e6\u01d9\u01c7\u01bd\u01b5\u01eb\u01d9\u01c1\u01ea\u01b5", (byte) 119, 66);
                        break;
                    case 4:
                        encodedStrings[0] = StringUnmasker.decode("\u059a\u0584\u0582\u059a\u0598\u0589\u0586\u058e\u059e\u058e\u0592\u057b", (byte) 119, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // rethrow is typed to return RuntimeException only so it can be written as a throw;
            // the original Throwable is what propagates.
            throw rethrow(thrown);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getLevel() {
        return level;
    }

    /**
     * Convenience constructor with no error attached.
     */
    public DiagnosticReport(boolean enabled, int level, long timestamp) {
        this(enabled, level, timestamp, null);
    }

    @Override
    public String toString() {
        // Interleaves the five decoded pieces with the four field values. Each piece's index and
        // key come from the static masks and salts; for example, decodePart1 gets mask1 and the
        // key salt1 ^ salt2.
        return decodePart0(baseMask & mask0, salt0) + isEnabled() + decodePart1(mask1, salt1 ^ salt2) + getLevel() + decodePart2(mask2, salt3 ^ salt4) + getTimestamp() + decodePart3(mask3 & mask4, salt5) + getError() + decodePart4(mask5, salt6);
    }

    // Bootstrap for the text call sites; binds them to the static method "a". Found by the name "c".
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Looks up a static method by a one-character name and a descriptor decoded at run time,
        // resolved with this class's loader. asType then adapts it to the call site type, which is
        // (int, long)String from partType.
        try {
            // MutableCallSite wraps the adapted handle; CallSiteLinkage.site afterwards checks
            // that its target type equals the requested type.
            return new MutableCallSite(lookup.findStatic(DiagnosticReport.class, new String(new byte[] {(byte)97}, java.nio.charset.StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderF.decode("\u0494\u04b6\u04b8\u0498\u04bc\u04db\u04d3\u04e9\u04d5\u04a4\u04e2\u04d8\u04e6\u04e0\u04a9\u04ce\u04f0\u04ef\u04e7\u04ed\u04e7\u04bc", (byte)61, 68), DiagnosticReport.class.getClassLoader())).asType(type));
        } catch (java.lang.Exception ex) {
            // Any lookup or adaptation failure becomes a RuntimeException whose message ends with
            // the site name and its type.
            throw new java.lang.RuntimeException(StringDecoderC.decode("\u04cf\u04dc\u04db\u049e\u04de\u04da\u04d5\u04de\u04e9\u04d8\u04a5\u04da\u04e0\u04da\u04ee\u04aa\u0838\u0840\u0831\u0842\u0835\u083f\u0828\u083b\u0843\u084d\u084e\u04c1", (byte)61, 67) + name + StringDecoder20.decode("\u04a6", (byte)61, 68) + type.toString(), ex);
        }
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Unchecked rethrow: the cast to T is erased, so a checked Throwable escapes without being
     * declared.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Links cell 0 on first use through bootstrap c with the name shown and type partType(). A
     * LinkageError during linking is stored in the cell, so every later call rethrows it instead
     * of retrying.
     */
    private static String decodePart0(int index, long key) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(0);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", partType()), null);
            } catch (java.lang.LinkageError thrown) {
                site = CallSiteLinkage.keep(0, null, thrown);
            }
        }
        try {
            // invokeExact needs the static types to match (int, long)String exactly, which the
            // String cast and the primitive arguments provide; anything the target throws is
            // passed on unwrapped.
            return (java.lang.String) ((CallSite) site.get()).getTarget().invokeExact(index, key);
        } catch (java.lang.Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the handle to c that all five pieces share; a reflective failure is turned
     * into the matching LinkageError so it can be stored like the others.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage site = CallSiteLinkage.cells.get(1);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(DiagnosticReport.class, "c", bootstrapType()), null);
            } catch (java.lang.ReflectiveOperationException thrown) {
                site = CallSiteLinkage.keep(1, null,CallSiteLinkage. failure(thrown));
            } catch (java.lang.LinkageError thrown) {
                site = CallSiteLinkage.keep(1, null, thrown);
            }
        }

        return (java.lang.invoke.MethodHandle) site.get();
    }

    /**
     * Must match c's parameters (Lookup, String, MethodType) and its Object return, or findStatic
     * fails with NoSuchMethodException.
     */
    private static MethodType bootstrapType() {
        java.lang.Class<?>[] parameters = new java.lang.Class<?>[] {java.lang.invoke.MethodHandles.Lookup.class, java.lang.String.class, java.lang.invoke.MethodType.class};
        return java.lang.invoke.MethodType.methodType(java.lang.Object.class, parameters);
    }

    /**
     * Type of every text site, (int, long) returning String, matching the decodePartN signatures
     * and their invokeExact calls.
     */
    private static MethodType partType() {
        java.lang.Class<?>[] parameters = new java.lang.Class<?>[] {int.class, long.class};
        return java.lang.invoke.MethodType.methodType(java.lang.String.class, parameters);
    }

    /**
     * Same steps as decodePart0 but with cell 2 and its own site name, so each piece has its own
     * call site and cache slot.
     */
    private static String decodePart1(int index, long key) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(2);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", partType()), null);
            } catch (java.lang.LinkageError thrown) {
                site = CallSiteLinkage.keep(2, null, thrown);
            }
        }
        try {
            return (java.lang.String) ((CallSite) site.get()).getTarget().invokeExact(index, key);
        } catch (java.lang.Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 3 variant of the same linking and invoke steps.
     */
    private static String decodePart2(int index, long key) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(3);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", partType()), null);
            } catch (java.lang.LinkageError thrown) {
                site = CallSiteLinkage.keep(3, null, thrown);
            }
        }
        try {
            return (java.lang.String) ((CallSite) site.get()).getTarget().invokeExact(index, key);
        } catch (java.lang.Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 4 variant of the same linking and invoke steps.
     */
    private static String decodePart3(int index, long key) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(4);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", partType()), null);
            } catch (java.lang.LinkageError thrown) {
                site = CallSiteLinkage.keep(4, null, thrown);
            }
        }
        try {
            return (java.lang.String) ((CallSite) site.get()).getTarget().invokeExact(index, key);
        } catch (java.lang.Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 5 variant, for the last piece that toString appends.
     */
    private static String decodePart4(int index, long key) {
        CallSiteLinkage site = CallSiteLinkage.cells.get(5);
        if (site == null) {
            try {
                site = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", partType()), null);
            } catch (java.lang.LinkageError thrown) {
                site = CallSiteLinkage.keep(5, null, thrown);
            }
        }
        try {
            return (java.lang.String) ((CallSite) site.get()).getTarget().invokeExact(index, key);
        } catch (java.lang.Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    // Lazily links the call sites used by toString and remembers the result or the linkage failure.
    private static final class CallSiteLinkage {

        /**
         * Six slots: 0 and 2 to 5 hold the call sites of decodePart0 to decodePart4, and slot 1
         * holds the bootstrap handle; a null slot means not yet linked.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;

        /**
         * Holds either a value or an error, and get decides which one the caller sees.
         */
        CallSiteLinkage(Object value, LinkageError error) {         this.value = value;         this.error = error;     }
        /**
         * compareAndSet lets only the first writer fill a slot. A thread that loses the race gets
         * the winner's entry back, so all callers share one site or one failure.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) { cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));         return cells.get(cell);     }
        /**
         * Replays a stored linkage failure on each access instead of relinking.
         */
        Object get() {         if (error != null) throw error;         return value;     }
        /**
         * Checks the bootstrap result: it must be a CallSite whose target type equals the
         * requested type in arguments[2]. Errors pass through unchanged, and other throwables are
         * wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {         try { Object made = bootstrap.invokeWithArguments(arguments);         if (!(made instanceof CallSite)) throw new ClassCastException();         if (!((CallSite) made).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();         return made;         } catch (Error e) {             throw e;         } catch (Throwable e) {             throw new BootstrapMethodError(e);         }     }
        /**
         * Requires a bootstrap whose first parameter is a Lookup and that takes at least two
         * parameters, then converts its result to the class in arguments[2] through an identity
         * handle.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {         try { if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError(); Object made = bootstrap.invokeWithArguments(arguments); return MethodHandles.identity((Class<?>) arguments[2]).invoke(made); } catch (Error e) {             throw e;         } catch (Throwable e) {             throw new BootstrapMethodError(e);         }     }
        /**
         * Maps a reflective failure to a LinkageError: a LinkageError cause is reused as is;
         * otherwise the subtype follows the exception type, defaulting to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {         if (thrown.getCause() instanceof LinkageError) return (LinkageError) thrown.getCause(); LinkageError result = new IncompatibleClassChangeError(thrown.getMessage()); if (thrown instanceof IllegalAccessException) { result = new IllegalAccessError(thrown.getMessage()); }
        if (thrown instanceof NoSuchMethodException) { result = new NoSuchMethodError(thrown.getMessage()); }
        if (thrown instanceof NoSuchFieldException) { result = new NoSuchFieldError(thrown.getMessage()); }
        // The new error's cause is the original cause when there is one, otherwise the reflective
        // exception itself.
        result.initCause(thrown.getCause() == null ? thrown : thrown.getCause());         return result;     }
        /**
         * Same unchecked rethrow as the outer class's rethrow, used to pass on whatever the
         * invoked target throws.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {         throw (T) thrown; }
    }
}
