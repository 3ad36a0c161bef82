/*
 * Converts between text, bytes and Base64 with java.util.Base64, always treating text as UTF-8.
 * Null input or a Base64 decoding failure raises an exception whose message comes from a call site
 * rather than a literal. Each message site lazily builds a MutableCallSite through bootstrap
 * method c, keeps it (or the LinkageError that building it raised) in one slot of
 * LinkageCache.cells, then invokes its target with an int and a long. The target a decrypts one
 * entry of encodedTable with a DES key derived from that long and caches the text in plainCache.
 * The static initializer must fill both arrays before any message is requested.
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
import java.security.Key;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class ValueDecoder {
    /**
     * Integer.reverse moves bit 29 to bit 2, so this is 4, the same length as encodedTable.
     */
    private static int plainCacheSize = Integer.reverse(536870912);
    /**
     * Java masks int shift distances to five bits: >>> 78 shifts by 14, giving 4, and << -78
     * shifts by 18, overflowing to 0, so the size is 4 | 0 = 4.
     */
    private static int encodedTableSize = 65536 >>> 78 | 65536 << -78;
    /**
     * The shift by 150 becomes 22, giving 2, and the shift by -150 becomes 10, overflowing to 0;
     * ANDed with toStringSiteMask (-1), toBase64 passes 2.
     */
    private static int toStringSiteSeed = 8388608 >>> 150 | 8388608 << ~150 + 1;
    private static int toStringSiteMask = Integer.reverse(-1);
    /**
     * reverse(MIN_VALUE) is 1 and decodeSiteOffset is -1, so decodeBase64 passes 1 & -1 = 1.
     */
    private static int decodeSiteMask = Integer.reverse(Integer.MIN_VALUE);
    private static int decodeSiteOffset = Integer.reverse(-1);
    /**
     * 192 >> 38 shifts by 6, so encodeBase64 passes 3, and siteFromBase64Mask below evaluates to
     * 0; the four message sites thus pass 0 to 3.
     */
    private static int encodeSiteSeed = 192 >> 38;
    private static int siteFromBase64Mask = 0 >>> 252 | 0 << ~252 + 1;
    /**
     * The four longs hold the same value; each is the second argument of one message site.
     */
    private static long decodeSiteLong = Long.reverse(6887642055042049121L);
    private static long siteToBase64Long = Long.reverse(6887642055042049121L);
    private static long encodeSiteLong = Long.reverse(6887642055042049121L);
    private static long siteFromBase64Long = Long.reverse(6887642055042049121L);
    /**
     * Set only inside initEncodedTable, just before the table key is derived from it.
     */
    private static long desKeySeed;
    /**
     * Lazily filled by a: a null slot means that entry has not been decrypted yet.
     */
    private static String[] plainCache;
    /**
     * Holds Base64 ciphertext; slot i is decrypted into plainCache slot i.
     */
    private static String[] encodedTable;

    // Bootstrap for the lookup call sites; links them to a(int, long)
    private static Object c(MethodHandles.Lookup lookup, String methodName, MethodType type) {
        try {
            // The found handle is adapted with asType to the type the caller requests, so
            // LinkageCache.site sees a target of exactly siteType.
            return new MutableCallSite(lookup.findStatic(ValueDecoder.class, new String(new byte[]{60 + 37}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(LinkageText.decodeDescriptor("\u04b8\u04da\u04dc\u04bc\u04e0\u04ff\u04f7\u050d\u04f9\u04c8\u0506\u04fc\u050a\u0504\u04cd\u04f2\u0514\u0513\u050b\u0511\u050b\u04e0", (byte) 73, 67), ValueDecoder.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup or descriptor failure is wrapped, and the message names the requested
            // method and type so the failing site can be told apart.
            throw new RuntimeException(BootstrapFailureText.decode("\u0174\u0181\u0180\u0143\u0183\u017f\u017a\u0183\u018e\u017d\u014a\u017f\u0185\u017f\u0193\u014f\u04d6\u04de\u04d9\u04b7\u04df\u04e8\u04e1\u04db\u04c9\u0164", (byte) 73, 66) + methodName + SeparatorText.decode("\u04ca", (byte) 73, 68) + type.toString(), e);
        }
    }

    /**
     * Example: "aGk=" becomes the bytes "hi", which are then read back as UTF-8 text "hi".
     */
    public static String fromBase64(String base64) {
        if (base64 == null) {
            throw new IllegalArgumentException(siteFromBase64(siteFromBase64Mask, siteFromBase64Long));
        } else {
            byte[] data = base64.getBytes(StandardCharsets.UTF_8);
            // Malformed input surfaces as the RuntimeException thrown by decodeBase64, not as
            // IllegalArgumentException.
            byte[] decoded = decodeBase64(data);
            return new String(decoded, StandardCharsets.UTF_8);
        }
    }

    /**
     * Example: "hi" is encoded as UTF-8 bytes and returned as "aGk=".
     */
    public static String toBase64(String plaintext) {
        if (plaintext == null) {
            throw new IllegalArgumentException(siteToBase64(toStringSiteSeed & toStringSiteMask, siteToBase64Long));
        } else {
            byte[] data = plaintext.getBytes(StandardCharsets.UTF_8);
            return encodeBase64(data);
        }
    }

    // Decrypts an entry of the encoded table once and caches the result
    private static String a(int index, long uniqKey1) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The long argument is masked twice with fixed constants; the eight bytes of the result
        // become the DES key.
        long uniqKey2 = uniqKey1 ^ 51L;
        uniqKey2 ^= 0x93be70259f0e094eL;
        // The crypto work below runs once per slot; later calls with the same index return the
        // cached string directly.
        if (plainCache[index] == null) {
            Cipher ciphers;
            SecretKeyFactory factory;
            try {
                String key = new String(new byte[]{
                        (byte) (44 + 24), (byte) (21 + 48), (byte) (52 + 31), (byte) (26 + 21), (byte) (11 + 56), (byte) (32 + 34), 67, (byte) (14 + 33), (byte) (48 + 32), 75, (byte) (63 + 4), (byte) (81 + 2), (byte) (12 + 41), (byte) (3 + 77), (byte) (26 + 71), (byte) (49 + 51), (byte) (39 + 61), (byte) (56 + 49), (byte) (53 + 57), (byte) (4 + 99)
                }, StandardCharsets.UTF_8);
                ciphers = Cipher.getInstance(key);
                String keySpecAlgorithm = new String(new byte[]{68, 69, (byte) (28 + 55)}, StandardCharsets.UTF_8);
                factory = SecretKeyFactory.getInstance(keySpecAlgorithm);
            } catch (Exception e) {
                throw new RuntimeException(CipherFailureText.decode("\u0106\u0113\u0112\u00d5\u0115\u0111\u010c\u0115\u0120\u010f\u00dc\u0111\u0117\u0111\u0125\u00e1\u0468\u0470\u046b\u0449\u0471\u047a\u0473\u046d\u045b", (byte) 18, 66));
            }
            // Bytes are taken most significant first: for 0x0102030405060708 the key is {1, 2, 3,
            // 4, 5, 6, 7, 8}.
            byte[] rawKey = new byte[8];
            rawKey[0] = (byte)((int)(uniqKey2 >>> 56));

            for(int i = 1; i < 8; ++i) {
                // Shifting left by 8i drops the higher bytes, and >>> 56 keeps the next one as the
                // top byte.
                rawKey[i] = (byte)((int)(uniqKey2 << i * 8 >>> 56));
            }

            DESKeySpec keySpec = new DESKeySpec(rawKey);
            Key realKey = factory.generateSecret(keySpec);
            // An all-zero 8-byte IV is used, so the same key and entry always decrypt to the same
            // text.
            AlgorithmParameterSpec algParamSpec = new IvParameterSpec(new byte[8]);
            // Mode 2 is Cipher.DECRYPT_MODE.
            ciphers.init(2, realKey, algParamSpec);
            // The table entry is Base64-decoded before decryption, and the plaintext bytes are
            // read as UTF-8.
            plainCache[index] = new String(ciphers.doFinal(Base64.getDecoder().decode(encodedTable[index])), StandardCharsets.UTF_8);
        }

        // An index outside 0 to 3 throws ArrayIndexOutOfBoundsException on the first array access.
        return plainCache[index];
    }

    /**
     * T is erased, so the cast is unchecked and the throwable, checked or not, propagates
     * unchanged; the RuntimeException return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    private static void initEncodedTable() {
        desKeySeed = -8780528923218040375L;
        // Same masking constant as in a, applied to the fixed seed.
        long uniqKey3 = desKeySeed ^ 0x93be70259f0e094eL;

        try {
            String key = new String(new byte[]{(byte) (2 + 66), (byte) (30 + 39), (byte) (36 + 47), 47, (byte) (36 + 31), (byte) (7 + 59), (byte) (50 + 17), (byte) (28 + 19), (byte) (63 + 17), (byte) (61 + 14), (byte) (42 + 25), (byte) (64 + 19), (byte) (47 + 6), (byte) (55 + 25), (byte) (89 + 8), (byte) (68 + 32), 100, (byte) (83 + 22), (byte) (17 + 93), (byte) (79 + 24)}, StandardCharsets.UTF_8);
            Cipher ciphers = Cipher.getInstance(key);
            String keySpecAlgorithm = new String(new byte[]{(byte) (41 + 27), 69, (byte) (50 + 33)}, StandardCharsets.UTF_8);
            SecretKeyFactory factory = SecretKeyFactory.getInstance(keySpecAlgorithm);
            byte[] rawKey = new byte[8];
            rawKey[0] = (byte)((int)(uniqKey3 >>> 56));

            for(int i = 1; i < 8; ++i) {
                rawKey[i] = (byte)((int)(uniqKey3 << i * 8 >>> 56));
            }

            DESKeySpec keySpec = new DESKeySpec(rawKey);
            Key realKey = factory.generateSecret(keySpec);
            AlgorithmParameterSpec algParamSpec = new IvParameterSpec(new byte[8]);
            ciphers.init(2, realKey, algParamSpec);

            for(int f = 0; f < 1; ++f) {
                switch(f) {
                    case 0:
                        // Slots 0 to 3 receive Base64 ciphertext here; decryption happens later in
                        // a, one slot at a time.
                        encodedTable[0] = FirstEntryText.decode("\u059b\u059a\u0559\u057d\u0571\u057b\u058b\u057d\u056f\u059e\u057b\u059e\u0567\u0583\u0568\u05ac\u059d\u057e\u0560\u0587\u0580\u05a9\u056a\u05b3\u0586\u0586\u05b2\u05ab\u05ab\u05a5\u05a8\u0591", (byte) 103, 69);
                        encodedTable[1] = SecondEntryText.decode("\u0566\u0576\u056a\u059f\u0568\u0572\u056b\u0580\u058d\u0580\u056e\u0586\u05a4\u0589\u0575\u0569\u0583\u05a1\u0598\u059e\u05a3\u05ab\u058c\u05ac\u0571\u05ae\u05a9\u058e\u0572\u05ae\u0574\u058a\u0577\u058f\u05bf\u0587\u05bb\u05a9\u059d\u0593\u05a3\u059c\u058e\u058b", (byte) 103, 69);
                        encodedTable[2] = ThirdEntryText.decode("\u01c5\u01c4\u0183\u01a7\u019b\u01a5\u01b5\u01a7\u0199\u01c8\u01a5\u01c8\u0191\u01ad\u0192\u01d6\u01c7\u01a8\u018a\u01b1\u01aa\u01d3\u0194\u01dd\u01b0\u01b0\u01dc\u01d5\u01d5\u01cf\u01d2\u01bb", (byte) 103, 65);
                        encodedTable[3] = FourthEntryText.decode("\u0537\u0561\u0534\u055b\u0546\u0548\u0543\u055e\u0553\u0523\u0543\u0546\u0542\u054f\u053f\u055c\u053e\u052e\u0531\u0577\u0540\u056c\u0543\u0546\u0573\u056f\u054d\u054c\u0580\u0572\u0561\u0559", (byte) 103, 67);
                        break;
                    case 1:
                        encodedTable[0] = AlternateEntryText.decodeFirst("\u059b\u059a\u0559\u057d\u0571\u057b\u058b\u057d\u056f\u059e\u057b\u059e\u0567\u0583\u0568\u05ac\u059d\u057e\u0560\u0587\u0580\u05aa\u05b1\u0569\u05a2\u0583\u05b3\u05a0\u05a3\u05b5\u0578\u0574\u0573\u05be\u05b4\u05ac\u059e\u05bc\u0596\u05b9\u05ba\u0585\u05b8\u058b", (byte) 103, 70);
                        encodedTable[1] = AlternateEntryText.decodeSecond("\u052d\u053d\u0531\u0566\u052f\u0539\u0532\u0547\u0554\u0547\u0535\u054d\u056b\u0550\u053c\u0530\u054a\u0568\u055f\u0565\u056a\u0572\u0553\u0573\u0538\u0575\u0570\u0555\u0539\u0575\u053b\u0551\u0570\u054e\u0560\u055f\u0559\u0581\u0574\u0548\u0541\u0581\u0555\u0552", (byte) 103, 68);
                        encodedTable[2] = LinkageText.decodeEntry("\u059b\u059a\u0559\u057d\u0571\u057b\u058b\u057d\u056f\u059e\u057b\u059e\u0567\u0583\u0568\u05ac\u059d\u057e\u0560\u0587\u0580\u05a3\u0582\u0572\u0570\u056b\u0575\u057f\u05a5\u05a3\u0587\u0594", (byte) 103, 69);
                        encodedTable[3] = AlternateEntryText.decodeFourth("\u019a\u01c4\u0197\u01be\u01a9\u01ab\u01a6\u01c1\u01b6\u0186\u01a6\u01a9\u01a5\u01b2\u01a2\u01bf\u01a1\u0191\u0194\u01da\u01a3\u01d2\u018e\u01ac\u01b7\u0196\u01c9\u01c9\u01aa\u01d2\u01b6\u01b3\u01b2\u01e5\u01a4\u01b7\u01a5\u01e4\u01a8\u019f\u01c1\u01c4\u01d0\u01b5", (byte) 103, 65);
                        break;
                    case 2:
                        encodedTable[0] = FallbackEntryText.decode("\u01bd\u01bf\u01a7\u0182\u01a1\u0181\u01b7\u0184\u01c9\u01c7\u01ba\u01c5\u01d3\u01b3\u01d4\u01cd\u019f\u01c6\u01b6\u0192\u01a6\u01d9\u01a0\u01a1", (byte) 103, 65);
                        break;
                    default:
                        break;
                    case 4:
                        encodedTable[0] = SpareEntryText.decode("\u0577\u0571\u059c\u0575\u057a\u055e\u0570\u0575\u057b\u0565\u0596\u0585\u057d\u0566\u059a\u0575\u0581\u0567\u057b\u0580\u05a9\u05af\u0576\u0577", (byte) 103, 70);
                }
            }

        } catch (Throwable throwable) {
            // Rethrows the original throwable as-is, so static initialization fails with it (or
            // wrapped by the JVM in ExceptionInInitializerError).
            throw rethrow(throwable);
        }
    }

    public static String encodeBase64(byte[] data) {
        if (data == null) {
            throw new IllegalArgumentException(siteEncode(encodeSiteSeed, encodeSiteLong));
        } else {
            // Base64 encoder output bytes are all ASCII characters.
            byte[] encodedBytes = Base64.getEncoder().encode(data);
            return new String(encodedBytes);
        }
    }

    public static byte[] decodeBase64(byte[] data) {
        try {
            return Base64.getDecoder().decode(data);
        } catch (Exception e) {
            // The original decoding exception is kept as the cause; the message comes from site
            // index 1.
            throw new RuntimeException(siteDecode(decodeSiteMask & decodeSiteOffset, decodeSiteLong), e);
        }
    }

    static {
        // Both arrays are allocated before initEncodedTable writes into encodedTable; the size
        // fields above are already set because static initializers run in textual order.
        plainCache = new String[plainCacheSize];
        encodedTable = new String[encodedTableSize];
        initEncodedTable();
    }

    /**
     * Uses slot 0 of LinkageCache.cells; slot 1 holds the bootstrap handle, and slots 2 to 4
     * belong to the other message sites.
     */
    private static String siteFromBase64(int finding_id, long wizard_id) {
        LinkageCache cache = LinkageCache.cells.get(0);
        if (cache == null) {
            try {
                // If two threads race here, keep stores only the first result and both use that
                // one.
                cache = LinkageCache.keep(0, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                // A failed link is remembered, so every later call rethrows the same LinkageError
                // from get instead of retrying.
                cache = LinkageCache.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the exact static type (int, long)String; site has already checked
            // that the target's type equals siteType.
            return (String)((CallSite)cache.get()).getTarget().invokeExact(finding_id, wizard_id);
        } catch (Throwable thrown) {
            // Rethrows whatever the target or get threw without wrapping it.
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Looks up c once and shares the handle among all four message sites through slot 1.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCache cache = LinkageCache.cells.get(1);
        if (cache == null) {
            try {
                cache = LinkageCache.keep(1, MethodHandles.lookup().findStatic(ValueDecoder.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure is turned into the matching LinkageError so it can be
                // cached like a linking error.
                cache = LinkageCache.keep(1, null, LinkageCache.failure(error));
            } catch (LinkageError error) {
                cache = LinkageCache.keep(1, null, error);
            }
        }

        return (MethodHandle)cache.get();
    }

    /**
     * Matches the signature of c: (Lookup, String, MethodType) returning Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The type each message site requests and then invokes exactly.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 2; same lazy linking and caching as siteFromBase64.
     */
    private static String siteToBase64(int finding_id, long wizard_id) {
        LinkageCache cache = LinkageCache.cells.get(2);
        if (cache == null) {
            try {
                cache = LinkageCache.keep(2, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                cache = LinkageCache.keep(2, null, error);
            }
        }

        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(finding_id, wizard_id);
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Slot 3; same lazy linking and caching as siteFromBase64.
     */
    private static String siteEncode(int finding_id, long wizard_id) {
        LinkageCache cache = LinkageCache.cells.get(3);
        if (cache == null) {
            try {
                cache = LinkageCache.keep(3, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                cache = LinkageCache.keep(3, null, error);
            }
        }

        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(finding_id, wizard_id);
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Slot 4; same lazy linking and caching as siteFromBase64.
     */
    private static String siteDecode(int finding_id, long wizard_id) {
        LinkageCache cache = LinkageCache.cells.get(4);
        if (cache == null) {
            try {
                cache = LinkageCache.keep(4, LinkageCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                cache = LinkageCache.keep(4, null, error);
            }
        }

        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(finding_id, wizard_id);
        } catch (Throwable thrown) {
            throw LinkageCache.pass(thrown);
        }
    }

    /**
     * Each instance holds either a linked value or the LinkageError raised while linking it;
     * instances are immutable once stored.
     */
    private static final class LinkageCache {
        /**
         * Five slots: 0, 2, 3 and 4 for the message call sites and 1 for the bootstrap handle.
         */
        static final AtomicReferenceArray<LinkageCache> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        LinkageCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkageCache keep(int cell, Object value, LinkageError error) {
            // compareAndSet only succeeds on an empty slot, so a stored entry is never replaced
            // and the returned entry may come from another thread.
            cells.compareAndSet(cell, null, new LinkageCache(value, error));
            return cells.get(cell);
        }

        /**
         * Returns the value, or rethrows the stored error on every call.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * arguments are (lookup, name, type), passed to the bootstrap handle in that order.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                // A result that is not a CallSite is rejected, as is one whose target type differs
                // from the requested type in arguments[2].
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                } else {
                    CallSite target = (CallSite)result;
                    Object type = arguments[2];
                    if (!target.getTarget().type().equals(type)) {
                        throw new WrongMethodTypeException();
                    } else {
                        return result;
                    }
                }
            } catch (Error error) {
                // Errors, including the ones thrown just above, pass through unchanged; any other
                // throwable becomes a BootstrapMethodError.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Checks that the bootstrap takes a Lookup first and at least two parameters, then calls
         * it and passes the result through an identity handle of the class in arguments[2].
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                Class<?> type = (Class<?>) arguments[2];
                // Invoking identity(type) with an Object argument casts it, so a result of the
                // wrong class fails with ClassCastException, which becomes a BootstrapMethodError.
                return MethodHandles.identity(type).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as-is; otherwise IncompatibleClassChangeError is
            // the default, replaced by the error matching the exception kind.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            } else {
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

                // The new error's cause is the original cause if there is one, or else the
                // exception itself.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        /**
         * Same unchecked-cast rethrow as rethrow above, used by the message sites.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
