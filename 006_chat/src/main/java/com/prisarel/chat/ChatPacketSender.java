/*
 * Sends packets to a chat player and builds its failure message from a string stored encrypted in
 * the class. The static initializer sizes both string arrays and fills the one encrypted slot. On
 * a reflective failure, sendPacket calls decryptSite, which resolves a call site once through the
 * bootstrap c, caches it in Linkage, and invokes its target a with an index and a seed. a derives
 * an eight-byte DES key from the seed, Base64-decodes and decrypts the stored text, and caches the
 * result in decryptedStrings.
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

class ChatPacketSender
implements PacketSender2 {
    /**
     * Set in loadEncryptedStrings, not here, and XORed there with a fixed constant to form the
     * key.
     */
    private static long keySeed;
    private static String[] encryptedStrings;
    /**
     * Its player's online state decides whether anything is sent, and its name ends the error
     * message.
     */
    final ChatPlayer host;
    private static int encryptedCount;
    /**
     * messageKey ^ messageMask is the seed passed for the error message; a then XORs it with 0x42
     * and the constant that loadEncryptedStrings also uses.
     */
    private static long messageKey;
    private static long messageMask;
    private static String[] decryptedStrings;
    private static int cacheSize;
    /**
     * Integer.reverse(0) is 0, so the error message reads slot 0, the only slot the arrays have.
     */
    private static int messageIndex = Integer.reverse(0);

    static {
        messageKey = Long.reverse(4720621942528061575L);
        messageMask = Long.reverse(4755801206503243776L);
        // A rotate right by 7: 128 >>> 7 is 1, and ~7 + 1 is -7, which shifts left by 25, so 128
        // << 25 overflows to 0; cacheSize is 1.
        cacheSize = (128 >>> 7 | 128 << ~7 + 1) & ~0;
        // Shifts use only the low five bits, so >>> 88 acts as >>> 24 and gives 1, while << -88
        // acts as << 8 and overflows to 0; encryptedCount is 1.
        encryptedCount = (16777216 >>> 88 | 16777216 << ~88 + 1) & ~0;
        decryptedStrings = new String[cacheSize];
        encryptedStrings = new String[encryptedCount];
        // Must run after both arrays exist, because it writes into encryptedStrings.
        loadEncryptedStrings();
    }

    private static void loadEncryptedStrings() {
        try {
            keySeed = -2230070394543357566L;
            long key = keySeed ^ 0x1172a98ed237a6aeL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (55 + 13), (byte) (14 + 55),
                    (byte) (11 + 72), (byte) (27 + 20), (byte) (13 + 54), (byte) (56 + 10), (byte) (62 + 5),
                    (byte) (4 + 43), (byte) (66 + 14), (byte) (10 + 65), 67, (byte) (46 + 37), (byte) (6 + 47),
                    (byte) (62 + 18), (byte) (22 + 75), 100, (byte) (58 + 42), (byte) (77 + 28), (byte) (102 + 8),
                    (byte) (60 + 43)}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (18 + 50),
                    (byte) (45 + 24), 83}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Splits the long big-endian, so 0x0102030405060708 becomes bytes 01 through 08: the
            // left shift drops the higher bytes and >>> 56 keeps the next one.
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            // Only the first entry is ever filled; the other cases are never reached.
            for (int index = 0; index < count; index++) {
                switch (index) {
                    case 0:
                        // This decoded text is the Base64 ciphertext that a later decrypts for
                        // index 0.
                        encryptedStrings[0] = ShiftedTextDecoder.decode("\u0525\u054e\u052c\u0520\u0537\u0533\u0549\u0531\u0545\u051a\u053a\u0549\u052b\u055b\u055f\u0541\u051c\u0530\u055b\u0525\u0564\u051a\u055e\u0524\u053c\u0558\u053c\u0542\u056f\u055e\u0565\u0560",
                                (byte) 30, 70);
                        break;
                    case 1:
                        encryptedStrings[0] = OffsetTextDecoder.decode("\u0106\u012f\u010d\u0101\u0118\u0114\u012a\u0112\u0126\u00fb\u011b\u012a\u010c\u013c\u0140\u0122\u00fd\u0111\u013c\u0106\u0145\u0108\u0118\u0107\u0134\u010a\u0116\u013d\u011a\u0150\u0140\u014d\u014a\u0120\u0141\u0109\u014b\u0155\u0151\u015b\u012a\u0113\u0150\u0123",
                                (byte) 30, 65);
                        break;
                    case 2:
                        encryptedStrings[0] = MaskedTextDecoder.decodeKey("\u00ff\u0121\u0107\u012a\u0137\u00f3\u0110\u00f3\u0119\u00fb\u012f\u013e\u0114\u012c\u012f\u0133\u0143\u0123\u0133\u0139\u0114\u0111\u010e\u010f",
                                (byte) 30, 65);
                        break;
                    case 4:
                        encryptedStrings[0] = PackedTextDecoder.decode("\u0513\u0549\u050d\u054b\u0523\u050a\u0550\u0542\u0553\u052d\u055b\u0528\u0515\u053d\u0542\u052b\u0523\u0533\u0550\u0524\u053e\u0566\u052d\u052e",
                                (byte) 30, 69);
                        break;
                    default:
                        break;
                }
            }
        }
        catch (Throwable thrown) {
            // Rethrows the throwable unchanged, even if checked, so class initialization fails
            // with it.
            throw sneakyThrow(thrown);
        }
    }

    // Bootstrap that links the call site to a(int, long).
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Finds a static method of this class, adapts it with asType to the type the caller
            // asked for, and wraps it in a MutableCallSite; any failure becomes a RuntimeException
            // carrying the requested name and type.
            return new MutableCallSite(lookup.findStatic(ChatPacketSender.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorTextDecoder.decode("\u00fd\u011f\u0121\u0101\u0125\u0144\u013c\u0152\u013e\u010d\u014b\u0141\u014f\u0149\u0112\u0137\u0159\u0158\u0150\u0156\u0150\u0125",
                    (byte) 43, 65), ChatPacketSender.class.getClassLoader()))
                    .asType(type));
        }
        catch (Exception e) {
            throw new RuntimeException(BootstrapTextDecoder.decode("\u0138\u0145\u0144\u0107\u0147\u0143\u013e\u0147\u0152\u0141\u010e\u0143\u0149\u0143\u0157\u0113\u04a6\u049c\u048f\u04a5\u04b1\u04a8\u04b1\u04b2\u04a2\u0496\u04a3\u04b3\u04b9\u012c",
                    (byte) 43, 65) + name + DescriptorTextDecoder.decode("\u010f", (byte) 43, 65) + type.toString(),
                    e);
        }
    }

    // Decrypts the string at the given index once and caches it.
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Uses the same XOR constant as loadEncryptedStrings plus 0x42. Any other seed gives
        // another key, and doFinal then fails or returns different text.
        long key = seed ^ 0x42L ^ 0x1172a98ed237a6aeL;
        // Decrypts only on the first call for an index, and later calls return the cached string.
        // The index must be below cacheSize, which is 1, or the array access throws.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (50 + 18), (byte) (5 + 64), (byte) (64 + 19),
                        (byte) (20 + 27), (byte) (33 + 34), (byte) (38 + 28), (byte) (4 + 63), (byte) (43 + 4),
                        (byte) (72 + 8), (byte) (72 + 3), (byte) (47 + 20), (byte) (39 + 44), (byte) (10 + 43),
                        (byte) (64 + 16), (byte) (42 + 55), (byte) (96 + 4), 100, 105, (byte) (41 + 69),
                        (byte) (35 + 68)}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (63 + 5), 69, (byte) (80 + 3)},
                        StandardCharsets.UTF_8));
            }
            catch (Exception e) {
                // If either lookup fails, the method ends in an unchecked exception with a fixed
                // message.
                throw new RuntimeException(MaskedTextDecoder.decodeMessage("\u012a\u0137\u0136\u00f9\u0139\u0135\u0130\u0139\u0144\u0133\u0100\u0135\u013b\u0135\u0149\u0105\u0498\u048e\u0481\u0497\u04a3\u049a\u04a3\u04a4\u0494\u0488\u0495\u04a5\u04ab",
                        (byte) 36, 66));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64-decoded before decryption, and the plain bytes are read as
            // UTF-8.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    ChatPacketSender(ChatPlayer host) {
        this.host = host;
    }

    @Override
    public void sendPacket(Object packet, Object ... output) {
        // An offline player gets nothing, and no error is raised.
        if (!this.host.player.isOnline()) {
            return;
        }
        try {
            // The main packet goes first, then each extra one in argument order. With no extras,
            // only packet is sent.
            NmsSoundSender.sendToPlayer(this.host.player, packet);
            for (Object o : output) {
                NmsSoundSender.sendToPlayer(this.host.player, o);
            }
        }
        catch (ReflectiveOperationException e) {
            // If a send fails, packets already sent stay sent and the rest are skipped. The
            // message is the decrypted slot-0 string followed by the host's name.
            throw new RuntimeException(decryptSite(messageIndex, messageKey ^ ChatPacketSender.messageMask)
                    + this.host.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String decryptSite(int index, long seed) {
        // Cell 0 holds the call site. It is resolved on first use only, and a LinkageError is
        // cached too, so every later call rethrows it from get().
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Passes the bootstrap a lookup, a name and the (int, long)String type, the same
                // three arguments an invokedynamic bootstrap receives.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            }
            catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs an exact type match. The int and long arguments and the String
            // cast fit decryptType, which Linkage.site checked against the target.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        }
        catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the handle to c, resolved once and shared by every call site resolution.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(ChatPacketSender.class, "c", bootstrapType()), null);
            }
            catch (ReflectiveOperationException error) {
                // A reflective failure is turned into a LinkageError so it can be cached and
                // rethrown like one.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            }
            catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches the parameters of c, or findStatic fails.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decryptType() {
        // Matches the parameters of a and the String result that decryptSite casts to.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    // Lazily resolved call site or handle, or the error from resolving it.
    private static final class Linkage {
        /**
         * Exactly two slots, one for the call site and one for the bootstrap handle; an empty slot
         * means not yet resolved.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(2);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // Only the first writer wins, so racing threads all get the same stored Linkage,
            // whether it holds a value or an error.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object ... arguments) {
            try {
                // Errors pass through unchanged; any other throwable is wrapped in
                // BootstrapMethodError.
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The target must have exactly the requested type, arguments[2], or invokeExact in
                // decryptSite would not match it.
                if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object ... arguments) {
            try {
                // Requires a bootstrap whose first of at least two parameters is a Lookup. The
                // result goes through an identity handle for the class in arguments[2], which
                // casts it to that class.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as is. Otherwise a default
            // IncompatibleClassChangeError is replaced by a more specific error for access, method
            // and field failures, and the cause is kept.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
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

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
