/*
 * Logs a block of chat status lines whose fixed text is kept in encrypted form and decrypted on
 * first use. sendStatusMessages reads the chat mode once, then builds each line from one of eleven
 * decryptSiteN wrappers plus live values such as getStatusText() and the mode. Each wrapper links
 * a MutableCallSite once through bootstrapHandle and CallSiteCache.site, caches it in its own slot
 * of CallSiteCache.cells, and invokes its target with an index and a long key argument. The static
 * initializer must fill encryptedStrings before any wrapper runs, because the decrypting method a
 * reads its Base64 input from that table.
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
import javax.crypto.spec.IvParameterSpec;

public class ChatStatusReporter extends AbstractChatCommand {

    /**
     * Key arguments and table indexes for sendStatusMessages; the long fields are passed to the
     * wrappers either alone or XORed in pairs, and the int fields select the table slot.
     */
    private static long cipherSeedG = Long.reverse(-1911194736700268810L);
    private static long keyMaskL = Long.reverse(-1911194736700268810L);
    private static long keyMaskJ = Long.reverse(-5620492334958379008L);

    /**
     * The (x >>> n) | (x << -n) form rotates x right by n mod 32; with x = 0 every rotation gives
     * 0.
     */
    private static int stringIndexC = (0 >>> 205) | (0 << (~205 + 1));
    private static int offsetK = (0x8000 >>> 79) | (0x8000 << (~79 + 1));
    /**
     * Integer.reverse mirrors the bit order, so a single set bit 30 (0x40000000) becomes bit 1,
     * the value 2.
     */
    private static int stringIndexN = Integer.reverse(0x40000000);

    private static int offsetQ = Integer.reverse(0xC0000000);
    private static int flagR = Integer.reverse(0xFFFFFFFF);
    private static long cipherSeedS = Long.reverse(6303370983623515894L);
    private static long keyMaskM = Long.reverse(-5620492334958379008L);
    private static long keyMaskO = Long.reverse(-1911194736700268810L);
    private static long keyMaskP = Long.reverse(-5620492334958379008L);
    private static int offsetT = Integer.reverse(0x20000000);
    private static long cipherSeedU = Long.reverse(6303370983623515894L);
    private static int offsetV = Integer.reverse(0xA0000000);

    private static long cipherSeedW = Long.reverse(6303370983623515894L);
    private static int offsetX = Integer.reverse(0x60000000);
    private static int flagY = Integer.reverse(0xFFFFFFFF);
    private static long cipherSeedZ = Long.reverse(6303370983623515894L);
    private static int offsetAa = (-0x7FFFFFFD >>> 255) | (-0x7FFFFFFD << (~255 + 1));
    private static long cipherSeedAb = Long.reverse(-1911194736700268810L);
    private static long keyMaskAc = Long.reverse(-5620492334958379008L);

    private static int sizeAd = (1024 >>> 103) | (1024 << (~103 + 1));
    private static long keyMaskAe = Long.reverse(-1911194736700268810L);
    private static long keyMaskAf = Long.reverse(-5620492334958379008L);
    private static int offsetAg = Integer.reverse(0x90000000);
    private static long cipherSeedAh = Long.reverse(6303370983623515894L);
    private static int offsetAi = (-0x7FFFFFFE >>> 222) | (-0x7FFFFFFE << (~222 + 1));
    private static long keyMaskAj = Long.reverse(-1911194736700268810L);

    private static long keyMaskAk = Long.reverse(-5620492334958379008L);

    /**
     * Both tables get the same length from the same expression, Integer.reverse(0xD0000000) = 11,
     * matching the eleven slots 0 to 10 that the initializer fills; an index at or above 11 makes
     * a throw ArrayIndexOutOfBoundsException.
     */
    private static int decryptedCount = Integer.reverse(0xD0000000);
    private static String[] decryptedCache = new String[decryptedCount];
    private static int encryptedCount = Integer.reverse(0xD0000000);
    private static String[] encryptedStrings = new String[encryptedCount];

    /**
     * Assigned in initEncryptedStrings before the key for that method is derived from it.
     */
    private static long cipherSeedE;

    static {
        // Runs once during class initialization, before any status call can reach a.
        initEncryptedStrings();
    }

    /**
     * Uses slot 0 of CallSiteCache.cells. The first call links a call site of decryptType's shape
     * through the bootstrap handle and stores it with keep; a LinkageError from linking is stored
     * instead, so every later call rethrows that same error from get rather than retrying.
     */
    private static String decryptSite0(int i, long extra0) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(0);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(
                        0,
                        CallSiteCache.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                decryptType()),
                        null);
            } catch (LinkageError ignored) {
                callSiteCache = CallSiteCache.keep(0, null, ignored);
            }
        }
        try {
            // invokeExact needs the call's static type to be exactly (int, long)String; the String
            // cast and the int and long arguments supply it, and site has already checked that the
            // target has that type.
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, extra0);
        } catch (Throwable e) {
            // pass rethrows the Throwable as it is, checked or not, without wrapping; the throw
            // keyword only satisfies the compiler.
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Same steps as decryptSite0 but with slot 2; slot 1 is reserved for the bootstrap handle, so
     * the wrappers use slots 0 and 2 to 11.
     */
    private static String decryptSite1(int i, long extra0) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(2);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(
                        2,
                        CallSiteCache.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                decryptType()),
                        null);
            } catch (LinkageError ignored) {
                callSiteCache = CallSiteCache.keep(2, null, ignored);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, extra0);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Same steps as decryptSite0, cached in slot 3.
     */
    private static String decryptSite2(int i, long extra0) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(3);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(
                        3,
                        CallSiteCache.site(
                                bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                        null);
            } catch (LinkageError ignored) {
                callSiteCache = CallSiteCache.keep(3, null, ignored);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, extra0);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Same steps as decryptSite0, cached in slot 4.
     */
    private static String decryptSite3(int i, long extra0) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(4);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(
                        4,
                        CallSiteCache.site(
                                bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                        null);
            } catch (LinkageError ignored) {
                callSiteCache = CallSiteCache.keep(4, null, ignored);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, extra0);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Same steps as decryptSite0, cached in slot 5.
     */
    private static String decryptSite4(int i, long extra0) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(5);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(
                        5,
                        CallSiteCache.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                decryptType()),
                        null);
            } catch (LinkageError ignored) {
                callSiteCache = CallSiteCache.keep(5, null, ignored);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, extra0);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Same steps as decryptSite0, cached in slot 6.
     */
    private static String decryptSite5(int i, long extra0) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(6);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(
                        6,
                        CallSiteCache.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                decryptType()),
                        null);
            } catch (LinkageError ignored) {
                callSiteCache = CallSiteCache.keep(6, null, ignored);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, extra0);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Same steps as decryptSite0, cached in slot 7.
     */
    private static String decryptSite6(int i, long extra0) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(7);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(
                        7,
                        CallSiteCache.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                decryptType()),
                        null);
            } catch (LinkageError ignored) {
                callSiteCache = CallSiteCache.keep(7, null, ignored);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, extra0);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Same steps as decryptSite0, cached in slot 8.
     */
    private static String decryptSite7(int i, long extra0) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(8);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(
                        8,
                        CallSiteCache.site(
                                bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                decryptType()),
                        null);
            } catch (LinkageError ignored) {
                callSiteCache = CallSiteCache.keep(8, null, ignored);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, extra0);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Same steps as decryptSite0, cached in slot 9.
     */
    private static String decryptSite8(int i, long extra0) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(9);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(
                        9,
                        CallSiteCache.site(
                                bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                        null);
            } catch (LinkageError ignored) {
                callSiteCache = CallSiteCache.keep(9, null, ignored);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, extra0);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Same steps as decryptSite0, cached in slot 10.
     */
    private static String decryptSite9(int i, long extra0) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(10);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(
                        10,
                        CallSiteCache.site(
                                bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                        null);
            } catch (LinkageError ignored) {
                callSiteCache = CallSiteCache.keep(10, null, ignored);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, extra0);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    /**
     * Same steps as decryptSite0, cached in slot 11, the last of the twelve slots.
     */
    private static String decryptSite10(int i, long extra0) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(11);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(
                        11,
                        CallSiteCache.site(
                                bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),
                        null);
            } catch (LinkageError ignored) {
                callSiteCache = CallSiteCache.keep(11, null, ignored);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(i, extra0);
        } catch (Throwable e) {
            throw CallSiteCache.pass(e);
        }
    }

    // Links each call site to the static method "a" of this class.
    private static Object bootstrapCallSite(MethodHandles.Lookup caller, String name, MethodType targetType) {
        try {
            // The static method is found by a name and a descriptor string resolved with this
            // class's loader. asType then adapts it to the type the caller requested, which lets
            // the exact type check in CallSiteCache.site pass, and it throws if the two types
            // cannot be converted.
            return new MutableCallSite(
                    caller.findStatic(
                                    ChatStatusReporter.class,
                                    new String(new byte[] {97}, StandardCharsets.UTF_8),
                                    MethodType.fromMethodDescriptorString(
                                            AlderStrings.reveal("", (byte) 56, 70),
                                            ChatStatusReporter.class.getClassLoader()))
                            .asType(targetType));
        } catch (Exception e) {
            // Any lookup or adaptation failure becomes a RuntimeException naming the requested
            // name and type; because it is not an Error, CallSiteCache.site wraps it in a
            // BootstrapMethodError.
            throw new RuntimeException(StringDecoderA.unmask("", (byte) 56, 68) + name + AltEncodedFirstEntry.decode("", (byte) 56, 65) + targetType.toString(), e);
        }
    }

    /**
     * Caches the bootstrap handle in slot 1. A ReflectiveOperationException from the lookup is
     * turned into a LinkageError by failure so it can be stored and rethrown like any other
     * linkage error.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(1);
        if (callSiteCache == null) {
            try {
                callSiteCache =
                        CallSiteCache.keep(
                                1,
                                MethodHandles.lookup()
                                        .findStatic(
                                                ChatStatusReporter.class,
                                                "",
                                                bootstrapType()),
                                null);
            } catch (ReflectiveOperationException ex) {
                callSiteCache = CallSiteCache.keep(1, null, CallSiteCache.failure(ex));
            } catch (LinkageError ignored) {
                callSiteCache = CallSiteCache.keep(1, null, ignored);
            }
        }
        // get throws the stored error if the lookup failed, so a failed lookup fails the same way
        // on every call.
        return (MethodHandle) callSiteCache.get();
    }

    private static MethodType bootstrapType() {
        // Shape of a bootstrap method: lookup, name and requested type in, call site out as
        // Object, matching bootstrapCallSite's parameters.
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType decryptType() {
        // The one call shape used by every wrapper: an int index and a long key argument,
        // returning the decrypted String.
        return MethodType.methodType(String.class, int.class, long.class);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so a checked Throwable leaves without being declared; thrown
        // from the static initializer, a non-Error surfaces as ExceptionInInitializerError and the
        // class fails to initialize.
        throw (T) thrown;
    }

    // Lazily stores one linked call site or method handle, or its linkage error, per slot.
    private static final class CallSiteCache {
        /**
         * Twelve slots: slot 1 holds the bootstrap handle and slots 0 and 2 to 11 hold the eleven
         * wrapper call sites.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(12);

        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            // compareAndSet only writes into an empty slot, so when threads race, the first entry
            // wins and every caller gets it back from get; a stored error is therefore permanent
            // for that slot.
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        Object get() {
            // An entry holds either a value or an error; a set error always takes precedence over
            // the value.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bsm, Object... args) {
            try {
                // args are passed in order as the lookup, the name and the requested MethodType,
                // so args[2] below is the requested type.
                Object value = bsm.invokeWithArguments(args);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Type equality is exact, not convertible, so a target that was not already
                // adapted to the requested type fails here with WrongMethodTypeException.
                if (!((CallSite) value).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error error) {
                throw error;
            } catch (Throwable res) {
                throw new BootstrapMethodError(res);
            }
        }

        static Object constant(MethodHandle bsm, Object... args) {
            try {
                // A constant bootstrap must take at least two parameters with a Lookup first;
                // anything else is rejected before it is invoked.
                if (bsm.type().parameterCount() < 2
                        || bsm.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Passing the result through identity of the class in args[2] converts it to that
                // type, throwing if the value does not fit.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bsm.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable res) {
                throw new BootstrapMethodError(res);
            }
        }

        static LinkageError failure(ReflectiveOperationException ex) {
            // A LinkageError already carried as the cause is returned as is; otherwise the
            // exception kind picks the error, for example NoSuchMethodException gives
            // NoSuchMethodError and an unlisted kind gives IncompatibleClassChangeError.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError res = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                res = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                res = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                res = new NoSuchFieldError(ex.getMessage());
            }
            // The new error keeps the underlying cause, or the reflective exception itself when it
            // has none, so the stack trace still shows the lookup failure.
            res.initCause(ex.getCause() == null ? ex : ex.getCause());
            return res;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    // Fills the table of encrypted strings that "a" decrypts on demand.
    private static void initEncryptedStrings() {
        // Any failure here, checked or not, is rethrown unchanged by rethrow and so fails class
        // initialization.
        try {
            cipherSeedE = 8032810344051662503L;
            // XOR with the same mask appears again in a, where the key is derived from a call
            // argument instead of this seed.
            long base = cipherSeedE ^ 0x43f0a13e4dc79944L;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory skf = SecretKeyFactory.getInstance(
                    new String(new byte[] {}, StandardCharsets.UTF_8));
            // Splits the 64-bit base into eight key bytes, most significant first; for base
            // 0x0102030405060708 the bytes are 01, 02, 03 and so on up to 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (base >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (base << (i * 8) >>> 56);
            }
            javax.crypto.spec.DESKeySpec ks = new javax.crypto.spec.DESKeySpec(keyBytes);
            // The IV is eight zero bytes, the same IV that a uses.
            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(ks), new IvParameterSpec(new byte[8]));
            int n = 1;
            for (int i = 0; i < n; i++) {
                switch (i) {
                    case 0 :
                        // Slots 0 to 10 of the table are filled here, each from a call to another
                        // class with a tag byte and a number; a later Base64-decodes the entry it
                        // is asked for, so each one must be valid Base64.
                        encryptedStrings[0] = StringDecryptorI.unscramble("", (byte) 30, 67);
                        encryptedStrings[1] = StringDecryptorB.decode("", (byte) 30, 65);
                        encryptedStrings[2] = FormatStringDecoderA.unpack("", (byte) 30, 69);
                        encryptedStrings[3] = StringPoolD.unmask("", (byte) 30, 68);
                        encryptedStrings[4] = CipherStringDecoder.unmask("", (byte) 30, 68);
                        encryptedStrings[5] = StringCipherG.unmask("", (byte) 30, 68);
                        encryptedStrings[6] = FormatStringDecoderE.unscramble("", (byte) 30, 67);
                        encryptedStrings[7] = BlockSource.unscramble("", (byte) 30, 67);
                        encryptedStrings[8] = FormatStringDecoderF.decrypt("", (byte) 30, 66);
                        encryptedStrings[9] = StringDecoderA.unscramble("", (byte) 30, 67);
                        encryptedStrings[10] = FormatStringDecoderB.decrypt("", (byte) 30, 66);

                        break;
                    case 1 :
                        encryptedStrings[0] = AlderStrings.reveal("", (byte) 30, 70);
                        encryptedStrings[1] = AltEncodedFirstEntry.decode("", (byte) 30, 65);
                        encryptedStrings[2] = CipherStringDecoder.decode("", (byte) 30, 65);
                        encryptedStrings[3] = FormatStringDecoderA.reveal("", (byte) 30, 70);
                        encryptedStrings[4] = CharScrambler.decrypt("", (byte) 30, 66);
                        encryptedStrings[5] = StringDecoder14.unmask("", (byte) 30, 68);
                        encryptedStrings[6] = BackupLabelStrings.unmask("", (byte) 30, 68);
                        encryptedStrings[7] = StringCipherG.decode("", (byte) 30, 65);
                        encryptedStrings[8] = StringDecoder20.unpack("", (byte) 30, 69);
                        encryptedStrings[9] = StringPoolD.decode("", (byte) 30, 65);
                        encryptedStrings[10] = FormatStringDecoderC.unmask("", (byte) 30, 68);

                        break;
                    case 2 :
                        encryptedStrings[0] = StringCipherF.unmask("", (byte) 30, 68);
                        break;
                    case 4 :
                        encryptedStrings[0] = StringDecryptorB.unmask("", (byte) 30, 68);
                        break;
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Decrypts and caches the string at the given index; called through the linked call sites.
    private static String a(int index, long extra0)
            throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The long argument is XORed with 0x4d and with the mask used in initEncryptedStrings to
        // form the 64-bit base of the decryption key.
        long base = extra0 ^ 0x4dL ^ 0x43f0a13e4dc79944L;
        // Each slot is decrypted only the first time it is asked for and then reused, even when a
        // later call passes a different key argument. There is no lock, so racing calls may both
        // decrypt and then both store a result.
        if (decryptedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory skf;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                skf = SecretKeyFactory.getInstance(
                        new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // The original exception is not attached as the cause, so the message is all that
                // remains of the failure.
                throw new RuntimeException(StringCipherG.reveal("", (byte) 56, 70));
            }
            // Same most-significant-first split as in initEncryptedStrings; for base
            // 0x0102030405060708 the key bytes are 01 through 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (base >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (base << (i * 8) >>> 56);
            }
            javax.crypto.spec.DESKeySpec ks = new javax.crypto.spec.DESKeySpec(keyBytes);
            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(ks), new IvParameterSpec(new byte[8]));
            // The entry is Base64-decoded before decryption; a wrong key usually shows up here as
            // a BadPaddingException, which this method declares.
            byte[] raw = cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index]));
            // Decrypted bytes are read as UTF-8, and the result is stored before being returned,
            // so later calls skip the cipher entirely.
            decryptedCache[index] = new String(raw, StandardCharsets.UTF_8);
        }
        return decryptedCache[index];
    }

    /**
     * Each status line goes to ChatLog.info separately, in a fixed order. Every line except the
     * last starts with the same decrypted prefix.
     */
    @Override
    public void sendStatusMessages() {
        // The mode is read once, so every line in this call reflects the same setting even if it
        // changes meanwhile.
        ChatMode mode = getPlugin().getSettings().getChatMode();
        // The prefix is decrypted once and reused for each line rather than decrypted again per
        // line.
        String prefix = decryptSite0(stringIndexC, cipherSeedG ^ keyMaskJ);
        ChatLog.info(prefix + decryptSite1(offsetK, keyMaskL ^ keyMaskM));
        ChatLog.info(prefix + decryptSite2(stringIndexN, keyMaskO ^ keyMaskP));
        // flagR is Integer.reverse of all one bits, which is still all ones, so offsetQ & flagR is
        // simply offsetQ.
        ChatLog.info(prefix + decryptSite3(offsetQ & flagR, cipherSeedS));
        ChatLog.info(prefix + decryptSite4(offsetT, cipherSeedU));
        ChatLog.info(prefix + decryptSite5(offsetV, cipherSeedW));
        ChatLog.info(prefix + decryptSite6(offsetX & flagY, cipherSeedZ));
        // Joins fixed text, the live getStatusText() and a mode part: when the mode is not NONE, a
        // label followed by the mode's string form; when it is NONE, a different fixed text.
        ChatLog.info(prefix + decryptSite7(offsetAa, cipherSeedAb ^ keyMaskAc)
                + getStatusText()
                + (mode != ChatMode.NONE
                        ? decryptSite8(sizeAd, keyMaskAe ^ keyMaskAf) + mode
                        : decryptSite9(offsetAg, cipherSeedAh)));
        // The closing line is logged without the prefix.
        ChatLog.info(decryptSite10(offsetAi, keyMaskAj ^ keyMaskAk));
    }
}
