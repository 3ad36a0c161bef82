/*
 * Checks a chat message's signature. verify joins the configured prefix, caller-supplied bytes, an
 * adjusted player name and the suffix, hashes the result and compares it with a string field of
 * the JSON message. The field's name is resolved at run time: decryptSite links a MutableCallSite
 * once through bootstrap c. That site's target, a(), Base64-decodes and decrypts an entry of
 * encryptedStrings with a key built from two longs, then caches the plaintext in decryptedStrings.
 * The static initializer must run first, sizing both arrays and filling encryptedStrings.
 * CallSiteLinker keeps the linked site and the bootstrap handle, or the linkage error hit for
 * each, in atomically set slots.
 */
package com.prisarel.chat;

import org.json.JSONObject;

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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Lombok generates a constructor that takes the two final fields, prefix and suffix, in
 * declaration order.
 */
@RequiredArgsConstructor
public class SignatureVerifier {

    /**
     * Base64 ciphertext per index; a() decodes and decrypts slot arrayIndex the first time it is
     * requested.
     */
    private static String[] encryptedStrings;
    /**
     * Plaintext cache parallel to encryptedStrings; a null slot means that entry has not been
     * decrypted yet.
     */
    private static String[] decryptedStrings;

    /**
     * Assigned in initStrings, where it is XORed with a second literal to form that method's key.
     */
    private static long desKeyBits;
    private static int encryptedCount;
    private static int decryptedCount;

    static {
        // Both sizes come from right rotations. a() indexes both arrays with the same index, so a
        // valid index must fit both of them.
        decryptedCount = (1073741824 >>> 94 | 1073741824 << -94) & ~0;
        encryptedCount = (16 >>> 228 | 16 << ~228 + 1) & ~0;
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        // Runs only after both arrays are allocated, because it writes into encryptedStrings.
        initStrings();
    }

    /**
     * Lombok adds getPrefix and getSuffix; verify reads the fields directly.
     */
    @Getter
    private final String prefix;
    @Getter
    private final String suffix;

    private static void initStrings() {
        try {
            desKeyBits = -8867770392879586467L;
            long decryptKey = desKeyBits ^ 0xc76643e9e5098da9L;

            // The transformation and key-factory names are assembled from byte arithmetic at run
            // time and read as UTF-8.
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (58 + 10), (byte) (44 + 25), 83, 47,
                    (byte) (4 + 63), (byte) (55 + 11), (byte) (38 + 29), (byte) (30 + 17), (byte) (52 + 28),
                    (byte) (44 + 31), (byte) (37 + 30), (byte) (62 + 21), (byte) (22 + 31), (byte) (34 + 46),
                    (byte) (28 + 69), (byte) (22 + 78), (byte) (43 + 57), (byte) (12 + 93), (byte) (99 + 11),
                    (byte) (35 + 68)}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (57 + 12), 83}, StandardCharsets.UTF_8));

            // Splits the long into eight big-endian bytes. Shifting left by 8*i and then unsigned
            // right by 56 isolates byte i, so 0x0102030405060708L yields 01, 02, … 08.
            byte[] decryptKeyBytes = new byte[8];
            decryptKeyBytes[0] = (byte) (decryptKey >>> 56);
            for (int i = 1; i < 8; i++) decryptKeyBytes[i] = (byte) (decryptKey << i * 8 >>> 56);

            // DESKeySpec takes the first eight bytes of the array as the key.
            DESKeySpec decryptKeySpec = new DESKeySpec(decryptKeyBytes);
            SecretKey decryptSecretKey = secretKeyFactory.generateSecret(decryptKeySpec);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, decryptSecretKey, iv);

            // cap is 1, so the switch runs for i == 0. That case stores the helper-decoded text in
            // encryptedStrings[0], the slot a() later Base64-decodes.
            for (int cap = 1, i = 0; i < cap; i++) {
                switch (i) {
                    case 0:
                        encryptedStrings[0] = TextDecoderHelper6.decode("\u0139\u0129\u0104\u0107\u0110\u0128\u014c\u011c\u0127\u011e\u014b\u0110\u0153\u014e\u014c\u0132\u0112\u011b\u0114\u0155\u012d\u014f\u0126\u0127",
                                (byte) 42, 66);
                        break;
                    case 1:
                        encryptedStrings[0] = TextUnmasker.unmask("\u0499\u0489\u0464\u0467\u0470\u0488\u04ac\u047c\u0487\u047e\u04aa\u0472\u0483\u0492\u04ab\u048c\u049c\u04b5\u047d\u0479\u047b\u04af\u0486\u0487",
                                (byte) 42, 67);
                        break;
                    case 2:
                        encryptedStrings[0] = StringUnscrambler.unscramble("\u0550\u055d\u052d\u0563\u0530\u053d\u0557\u053e\u0564\u055f\u0563\u052e",
                                (byte) 42, 69);
                        break;
                    case 4:
                        encryptedStrings[0] = StringUnscrambler.restore("\u0146\u0149\u011b\u0147\u0151\u013c\u011f\u0133\u010d\u010c\u0154\u011b",
                                (byte) 42, 65);
                        break;
                }
            }
        } catch (Throwable undeclared) {
            // sneakyThrow rethrows even checked exceptions unchanged; if one escapes the static
            // initializer, class initialization fails and the class is unusable.
            throw sneakyThrow(undeclared);
        }
    }

    // Looked up by the name "a" from the call site bootstrap below
    private static String a(int arrayIndex, long decryptKey) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with 110 and then with the literal initStrings uses. verify
        // passes keySeed ^ keyMask through decryptSite, so the effective key depends on all three
        // values.
        decryptKey ^= 110;
        decryptKey ^= 0xc76643e9e5098da9L;
        // Decryption happens only while the slot is null. Once a slot is filled, the cached string
        // is returned and the key argument no longer affects the result.
        if (decryptedStrings[arrayIndex] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;

            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (63 + 5), (byte) (13 + 56), (byte) (80 + 3),
                        47, (byte) (61 + 6), 66, (byte) (21 + 46), (byte) (30 + 17), (byte) (43 + 37), (byte) (4 + 71),
                        (byte) (37 + 30), (byte) (72 + 11), (byte) (37 + 16), (byte) (19 + 61), (byte) (17 + 80),
                        (byte) (75 + 25), (byte) (59 + 41), (byte) (94 + 11), (byte) (6 + 104), (byte) (55 + 48)},
                        StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte) (67 + 16)}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // If either algorithm cannot be obtained, the failure surfaces as an unchecked
                // RuntimeException carrying a decoded message.
                throw new RuntimeException(MessageDecoderHelper6.decode("\u019a\u01a7\u01a6\u0169\u01a9\u01a5\u01a0\u01a9\u01b4\u01a3\u0170\u01a5\u01ab\u01a5\u01b9\u0175\u050f\u0509\u0505\u0509\u0511\u0511\u050a\u050f\u050f\u04e3\u0511\u0515\u051c",
                        (byte) 92, 65));
            }
            // Same big-endian split of the long into eight key bytes as in initStrings.
            byte[] decryptKeyBytes = new byte[8];
            decryptKeyBytes[0] = (byte) (decryptKey >>> 56);
            for (int i = 1; i < 8; i++) decryptKeyBytes[i] = (byte) (decryptKey << i * 8 >>> 56);

            DESKeySpec decryptKeySpec = new DESKeySpec(decryptKeyBytes);
            SecretKey decryptSecretKey = secretKeyFactory.generateSecret(decryptKeySpec);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(2, decryptSecretKey, iv);
            // The stored text must be valid Base64 or decode throws IllegalArgumentException.
            // doFinal may throw IllegalBlockSizeException or BadPaddingException when the length
            // or the key does not fit.
            byte[] encryptedBytes = Base64.getDecoder().decode(encryptedStrings[arrayIndex]);
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);

            decryptedStrings[arrayIndex] = new String(decryptedBytes, StandardCharsets.UTF_8);
        }
        return decryptedStrings[arrayIndex];
    }

    /**
     * Arguments for the field-name lookup in verify: keyIndex selects the string slot and keySeed
     * ^ keyMask is the key handed to a(). Long.reverse mirrors all 64 bits of each literal.
     */
    private static int keyIndex = Integer.reverse(0);
    private static long keySeed = Long.reverse(-4988311194015434975L);
    private static long keyMask = Long.reverse(8502796096475496448L);
    /**
     * Code of the single char placed in front of the trimmed player name in verify.
     */
    private static int nickPrefixChar = Integer.reverse(-570425344);
    /**
     * Number of leading chars dropped from playerName; substring throws
     * StringIndexOutOfBoundsException if the name is shorter than this.
     */
    private static int nickOffset = 20480 >>> 232 | 20480 << ~232 + 1;
    /**
     * Offsets used by the four System.arraycopy calls in verify.
     */
    private static int prefixSourcePos = Integer.reverse(0);
    private static int prefixTargetPos = Integer.reverse(0);
    private static int dataSourcePos = Integer.reverse(0);
    private static int nickSourcePos = 0 >>> 217 | 0 << ~217 + 1;
    private static int suffixSourcePos = Integer.reverse(0);

    /**
     * Returns true only when the hash of the assembled payload equals the message's field. With
     * org.json, getString throws JSONException if that field is absent, and a null message or
     * playerName throws NullPointerException.
     */
    public boolean verify(JSONObject message, String playerName, byte[] arrayIndex) {
        // The field name comes from decrypted slot keyIndex through the linked call site, so the
        // first verify call triggers both linking and decryption.
        String decryptedString = message.getString(decryptSite(keyIndex, keySeed ^ keyMask));
        // The nick is one char from nickPrefixChar followed by playerName without its first
        // nickOffset chars, encoded as UTF-8. A non-ASCII char therefore adds more than one byte.
        byte[] nick = ((char) nickPrefixChar + playerName.substring(nickOffset)).getBytes(StandardCharsets.UTF_8);
        byte[] prefixBytes = prefix.getBytes(StandardCharsets.UTF_8);
        byte[] suffixBytes = suffix.getBytes(StandardCharsets.UTF_8);

        // prefix + data + nick + suffix, hashed and compared against the message field
        byte[] payload = new byte[prefixBytes.length + arrayIndex.length + nick.length + suffixBytes.length];
        // Offsets lay the parts end to end. With a 2-byte prefix, 3 data bytes, 4 nick bytes and a
        // 1-byte suffix, the payload is 10 bytes long, the data starts at 2, the nick at 5 and the
        // suffix at 9.
        System.arraycopy(prefixBytes, prefixSourcePos, payload, prefixTargetPos, prefixBytes.length);
        System.arraycopy(arrayIndex, dataSourcePos, payload, prefixBytes.length, arrayIndex.length);
        System.arraycopy(nick, nickSourcePos, payload, prefixBytes.length + arrayIndex.length, nick.length);
        System.arraycopy(suffixBytes, suffixSourcePos, payload, prefixBytes.length + arrayIndex.length + nick.length, suffixBytes.length);

        // equals on the hasher's result decides the outcome, so the field text must match that
        // result exactly.
        return FileHasher.driverIndex.hash(payload).equals(decryptedString);
    }

    // Bootstrap for the string lookup call site; looked up by the name "c"
    private static Object c(MethodHandles.Lookup caller, String invokedName, MethodType invokedType) {
        // Finds static method a by name, builds its type from a decoded descriptor resolved with
        // this class's loader, adapts it with asType to the invoked type and wraps it in a
        // MutableCallSite.
        try {
            CallSite site = new MutableCallSite(caller.findStatic(SignatureVerifier.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorDecoder.decode("\u03ef\u0411\u0413\u03f3\u0417\u0436\u042e\u0444\u0430\u03ff\u043d\u0433\u0441\u043b\u0404\u0429\u044b\u044a\u0442\u0448\u0442\u0417",
                    (byte) 6, 68), SignatureVerifier.class.getClassLoader())).asType(invokedType));
            return site;
        } catch (Exception e) {
            // Any lookup or adaptation failure becomes a RuntimeException naming the invoked name
            // and type; CallSiteLinker.site then wraps it in BootstrapMethodError.
            throw new RuntimeException(ErrorTextDecoder.decode("\u00ee\u00fb\u00fa\u00bd\u00fd\u00f9\u00f4\u00fd\u0108\u00f7\u00c4\u00f9\u00ff\u00f9\u010d\u00c9\u0463\u045d\u0459\u045d\u0465\u0465\u045e\u0463\u0463\u0437\u0465\u0469\u0470\u00e2",
                    (byte) 6, 66) + invokedName + LiteralDecoder.decode("\u04fc", (byte) 6, 69) + invokedType.toString(), e);
        }
    }

    /**
     * The cast to T is erased, so the throwable is thrown as is while the compiler treats it as
     * unchecked. The RuntimeException return type lets callers write throw sneakyThrow(e); the
     * method never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Caches one linkage outcome per slot: slot 0 holds the linked call site and slot 1 holds the
     * bootstrap handle. Each slot stores either the value or the LinkageError hit while linking
     * it.
     */
    private static final class CallSiteLinker {

        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(2);

        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs only the first outcome. Returning cells.get makes a losing thread
         * adopt the winner's result, so all threads share one call site or one error.
         */
        static CallSiteLinker keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the recorded error on every call, so a failed link stays failed and is not
         * retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs a bootstrap with (lookup, name, type) and checks that it returned a CallSite whose
         * target type equals args[2]. Errors pass through unchanged; any other throwable is
         * wrapped in BootstrapMethodError.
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
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to the matching linkage error. A LinkageError cause is
         * returned as is. Otherwise IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
         * NoSuchFieldError and anything else becomes IncompatibleClassChangeError, with e's cause,
         * or e itself, set as the cause.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError mapped = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                mapped = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                mapped = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                mapped = new NoSuchFieldError(e.getMessage());
            }
            mapped.initCause(e.getCause() == null ? e : e.getCause());
            return mapped;
        }

        /**
         * Same unchecked rethrow as sneakyThrow; decryptSite uses it to pass on whatever the call
         * site target throws.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    // Resolves the string lookup through a lazily bootstrapped call site
    private static String decryptSite(int id, long key) {
        // Links slot 0 only once. Concurrent first callers may each run the bootstrap, but keep
        // stores just the first outcome.
        CallSiteLinker linker = CallSiteLinker.cells.get(0);
        if (linker == null) {
            try {
                // The bootstrap receives this class's lookup, an encoded call name and the (int,
                // long)String type. A LinkageError is cached so that later calls rethrow it.
                linker = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptMethodType()), null);
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(0, null, e);
            }
        }
        try {
            // invokeExact requires the call's static type to be exactly (int, long)String, which
            // the int and long parameters and the String cast supply.
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(id, key);
        } catch (Throwable e) {
            throw CallSiteLinker.pass(e);
        }
    }

    /**
     * Lazily finds a handle to bootstrap c and caches it in slot 1, recording a lookup failure as
     * a LinkageError that every later call rethrows.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker linker = CallSiteLinker.cells.get(1);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(SignatureVerifier.class, "c", bootstrapMethodType()), null);
            } catch (ReflectiveOperationException e) {
                linker = CallSiteLinker.keep(1, null, CallSiteLinker.failure(e));
            } catch (LinkageError e) {
                linker = CallSiteLinker.keep(1, null, e);
            }
        }
        return (MethodHandle) linker.get();
    }

    /**
     * Must match c's declared signature exactly, or findStatic fails with NoSuchMethodException.
     */
    private static MethodType bootstrapMethodType() {
        return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * Type of a() and of the call site; site() rejects a bootstrap whose target type differs from
     * it.
     */
    private static MethodType decryptMethodType() {
        return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
    }
}
