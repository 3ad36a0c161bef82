/*
 * Sends packets to one player's connection and builds the error text used when sending fails.
 * sendPacket hands each packet to ChatReflection for the session's player, and on a reflective
 * failure asks decryptCallSite for a message string. That string is produced lazily:
 * decryptCallSite links, once for the class, a call site whose target c looks up among
 * PacketDispatcher's static methods. a decrypts entries of encodedStrings with a DES key derived
 * from a seed and caches the text in decodedStrings. The static initializer fills encodedStrings
 * before any of this runs, and CallSiteLinker keeps each linked handle, or the error from linking
 * it, for reuse.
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

class PacketDispatcher implements PacketSender2 {

    /**
     * The session whose player receives every packet; its name is appended to the send-failure
     * message.
     */
    final BukkitChatPlayer session;

    /**
     * Index passed through decryptCallSite when sendPacket builds its failure message.
     */
    private static int firstKey = 0;
    /**
     * mask1 ^ mask2 forms the seed that sendPacket passes along with firstKey.
     */
    private static long mask1 = Long.reverse(5706206105772332216L);
    private static long mask2 = Long.reverse(-7061644215716937728L);

    /**
     * firstIdx is the encodedStrings slot the initializer writes; firstSize bounds its loop and
     * sizes decodedStrings, while secondSize sizes encodedStrings.
     */
    private static int firstIdx = 0;
    private static int firstSize = 1;
    private static int secondSize = 1;

    private static long cipherKey = 0x0;
    private static String[] decodedStrings = new String[firstSize];
    private static String[] encodedStrings = new String[secondSize];

    static {
        // Runs at class initialization, so encodedStrings is filled before any send failure asks
        // for its message.
        initStrings();
    }

    private static void initStrings() {
        // cipherKey is set here, then XORed with a fixed mask; the result supplies the eight DES
        // key bytes, highest byte first.
        cipherKey = 2101384106626583794L;
        long key = cipherKey ^ 0x78069d1ca8013eL;
        try {
            Cipher cipher = Cipher.getInstance(new String(
                    new byte[]{
                            (byte) (8 + 60),
                            (byte) (26 + 43),
                            (byte) (38 + 45),
                            (byte) (46 + 1),
                            67,
                            (byte) (40 + 26),
                            (byte) (40 + 27),
                            (byte) (5 + 42),
                            (byte) (23 + 57),
                            (byte) (11 + 64),
                            (byte) (60 + 7),
                            (byte) (75 + 8),
                            (byte) (47 + 6),
                            (byte) (30 + 50),
                            (byte) (28 + 69),
                            (byte) (36 + 64),
                            (byte) (91 + 9),
                            (byte) (14 + 91),
                            110,
                            (byte) (7 + 96)
                    }, StandardCharsets.UTF_8)
            );
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(
                    new byte[]{
                            (byte) (32 + 36),
                            (byte) (53 + 16),
                            83
                    }, StandardCharsets.UTF_8)
            );
            byte[] bytes = new byte[8];
            // Splits the long big-endian: for 0x0102030405060708, i = 1 shifts to
            // 0x0203040506070800 and >>> 56 leaves 0x02, so the bytes become 01 through 08.
            bytes[0] = (byte) (key >>> 56);
            for (int i2 = 1; i2 < bytes.length; i2++) {
                byte b = (byte) (key << i2 * 8 >>> 56);
                bytes[i2] = b;
            }

            javax.crypto.spec.DESKeySpec spec = new javax.crypto.spec.DESKeySpec(bytes);
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(spec), new IvParameterSpec(new byte[8]));
            // The index chooses one decoder call; every case writes the same
            // encodedStrings[firstIdx] slot, and an index without a case leaves it unchanged.
            for (int i = 0; i < firstSize; i++) {
                switch (i) {
                    case 0: encodedStrings[firstIdx] = SeedStringDecoder.decode("\u0516\u0500\u0529\u0504\u0528\u0539\u0534\u052f\u0519\u0537\u0537\u050b\u04f8\u0531\u04fd\u0534\u0513\u053e\u0526\u0532\u0502\u0513\u0518\u0549\u052a\u051f\u050a\u0541\u0522\u0528\u0552\u0510", (byte) 1, 70); break;
                    case 1: encodedStrings[firstIdx] = SpareStringDecoder.decode("\u0411\u03fb\u0424\u03ff\u0423\u0434\u042f\u042a\u0414\u0432\u0432\u0406\u03f3\u042c\u03f8\u042f\u040e\u0439\u0421\u042d\u03fd\u041b\u0406\u0430\u043b\u0437\u0418\u044d\u0407\u0426\u040b\u0408\u042c\u040f\u0441\u0432\u0410\u0447\u0455\u0418\u0445\u0436\u044d\u0420", (byte) 1, 67); break;
                    case 2: encodedStrings[firstIdx] = ReserveStringDecoder.decode("\u042c\u03ec\u03fe\u0431\u0416\u03ed\u0422\u040a\u041a\u03f8\u0412\u0405\u0425\u0427\u0427\u040f\u0414\u0436\u043d\u042f\u042e\u041e\u040b\u040c", (byte) 1, 67); break;
                    case 4: encodedStrings[firstIdx] = BackupStringDecoder.decode("\u0523\u0515\u0517\u0513\u0526\u050e\u051a\u0513\u053f\u0539\u052a\u0505", (byte) 1, 69); break;
                    default: break;
                }
            }
        } catch (Throwable t) {
            // pass rethrows t itself instead of wrapping it; because this runs during class
            // initialization, the JVM still reports a non-Error as ExceptionInInitializerError.
            throw pass(t);
        }
    }

    // Looked up by name from c(); decrypts and caches encodedStrings[idx].
    private static String a(int idx, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        String value;
        // The key mixes the caller's seed with two fixed constants, so the decrypted text depends
        // on the seed supplied.
        long key = seed ^ 0x79L ^ 0x78069d1ca8013eL;
        value = decodedStrings[idx];
        // Only an empty slot is decrypted; once filled, later calls return the cached string
        // without touching the cipher.
        if (value == null) {
            byte[] bytes;
            Cipher cipher;
            SecretKeyFactory keyFactory;
            // Failing to obtain the cipher or key factory becomes an unchecked RuntimeException,
            // while key setup and decryption below surface as the declared checked exceptions.
            try {
                cipher = Cipher.getInstance(new String(
                        new byte[]{
                                68,
                                (byte) (17 + 52),
                                (byte) (67 + 16),
                                (byte) (39 + 8),
                                (byte) (57 + 10),
                                (byte) (41 + 25),
                                (byte) (61 + 6),
                                (byte) (21 + 26),
                                (byte) (46 + 34),
                                (byte) (34 + 41),
                                (byte) (40 + 27),
                                (byte) (54 + 29),
                                (byte) (16 + 37),
                                80,
                                (byte) (41 + 56),
                                (byte) (58 + 42),
                                (byte) (90 + 10),
                                (byte) (61 + 44),
                                (byte) (25 + 85),
                                (byte) (65 + 38)
                        }, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(
                        new byte[]{
                                (byte) (11 + 57),
                                69,
                                (byte) (7 + 76)
                        }, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderEHelper.decode("\u04bd\u04ca\u04c9\u048c\u04cc\u04c8\u04c3\u04cc\u04d7\u04c6\u0493\u04c8\u04ce\u04c8\u04dc\u0498\u082b\u0821\u0814\u082a\u0836\u082d\u0836\u0837\u0827\u081b\u0828\u0838\u083e", (byte) 0x37, 67));
            }
            bytes = new byte[8];
            bytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < bytes.length; i++) {
                byte b = (byte) (key << i * 8 >>> 56);
                bytes[i] = b;
            }
            javax.crypto.spec.DESKeySpec spec = new javax.crypto.spec.DESKeySpec(bytes);

            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(spec), new IvParameterSpec(new byte[8]));
            // Stores the UTF-8 text of the decrypted Base64 payload; malformed Base64 surfaces as
            // IllegalArgumentException from the decoder.
            decodedStrings[idx] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[idx])), StandardCharsets.UTF_8);
        }

        return decodedStrings[idx];
    }

    // Bootstrap for the string call site; binds it to a(int, long).
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        // asType adapts the found handle to the requested type, so the call site target has
        // exactly that type, which site() later checks for equality.
        try {
            MutableCallSite callSite = new MutableCallSite(lookup.findStatic(
                    PacketDispatcher.class,
                    new String(
                            new byte[]{
                                    97
                            }, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoderE3.decode("\u054a\u056c\u056e\u054e\u0572\u0591\u0589\u059f\u058b\u055a\u0598\u058e\u059c\u0596\u055f\u0584\u05a6\u05a5\u059d\u05a3\u059d\u0572", (byte) 102, 69), PacketDispatcher.class.getClassLoader())
            ).asType(type));
            return callSite;
        } catch (Exception e) {
            // A lookup or descriptor failure is rethrown with the requested name and type appended
            // and the original exception as cause.
            throw new RuntimeException(StringDecoderG.decode("\u01ae\u01bb\u01ba\u017d\u01bd\u01b9\u01b4\u01bd\u01c8\u01b7\u0184\u01b9\u01bf\u01b9\u01cd\u0189\u051c\u0512\u0505\u051b\u0527\u051e\u0527\u0528\u0518\u050c\u0519\u0529\u052f\u01a2", (byte) 102, 65) + name + StringDecoderH.decode("\u055c", (byte) 102, 70) + type.toString(), e);
        }
    }

    private static String decryptCallSite(int index, long seed) {
        String value;

        // Cell 0 holds the linked call site: the first caller links it, and later callers reuse
        // the stored site or rethrow the stored error.
        CallSiteLinker linked = CallSiteLinker.cells.get(0);
        if (linked == null) {
            try {
                // Bootstraps through c with this class's lookup, a fixed name and the (int,
                // long)String type; a LinkageError is stored instead, so every later call fails
                // the same way.
                linked = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the exact (int, long)String shape, which the String cast and the
            // int and long arguments provide; any throwable is rethrown unchanged by pass.
            value = (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable e1) {
            throw CallSiteLinker.pass(e1);
        }

        return value;
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the handle to c; before storing, failure() turns reflective exceptions
        // into the matching LinkageError.
        CallSiteLinker linked = CallSiteLinker.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinker.keep(1,
                        MethodHandles.lookup().findStatic(PacketDispatcher.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(1, null, error);
            }
        }
        // If linking failed, this throws the stored error on every call.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Bootstrap shape: lookup, name and requested type in, call site out as Object.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decryptType() {
        // The type the call site target must have, and the one invokeExact is called with.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    PacketDispatcher(BukkitChatPlayer session) {
        this.session = session;
    }

    @Override
    public void sendPacket(Object packet1, Object... packets) {
        // An offline player gets no packets and no error.
        if (!session.player.isOnline()) {
            return;
        }

        try {
            // packet1 goes first, then the others in order; a reflective failure stops the loop,
            // so any remaining packets are not sent.
            ChatReflection.applyToPlayer(session.player, packet1);
            for (Object packet2 : packets) {
                ChatReflection.applyToPlayer(session.player, packet2);
            }
        } catch (ReflectiveOperationException e) {
            // The message is decrypted only here, on failure, from firstKey and the seed mask1 ^
            // mask2, and is followed by the session's name.
            throw new RuntimeException(decryptCallSite(firstKey, mask1 ^ mask2) + session.getName(), e);
        }
    }

    /**
     * The unchecked cast lets any throwable, checked ones included, leave without a throws clause;
     * the RuntimeException return type lets callers write throw pass(t), though it never returns.
     */
    private static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Holds each lazily linked call site or method handle, or the error raised while linking it.
    private static final class CallSiteLinker {
        /**
         * Two cells: 0 for the decrypt call site and 1 for the bootstrap handle; the atomic array
         * makes the first stored result visible to every thread.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(2);

        /**
         * Each instance carries either a value or an error; get() checks the error first.
         */
        final LinkageError error;
        final Object value;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * A LinkageError cause is returned as is. Otherwise the message is kept and the type
         * mapped: NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
         * NoSuchFieldError, IllegalAccessException to IllegalAccessError, anything else to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveFailure) {
            if (reflectiveFailure.getCause() instanceof LinkageError) {
                return (LinkageError) reflectiveFailure.getCause();
            }

            LinkageError error = new IncompatibleClassChangeError(reflectiveFailure.getMessage());
            if (reflectiveFailure instanceof IllegalAccessException) {
                error = new IllegalAccessError(reflectiveFailure.getMessage());
            }
            if (reflectiveFailure instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(reflectiveFailure.getMessage());
            }
            if (reflectiveFailure instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(reflectiveFailure.getMessage());
            }
            // The original cause, or the exception itself when it has none, becomes the new
            // error's cause; a cause-less NoSuchMethodException ends up as the cause of its
            // NoSuchMethodError.
            error.initCause(reflectiveFailure.getCause() == null ? reflectiveFailure : reflectiveFailure.getCause());
            return error;
        }

        static CallSiteLinker keep(int cell, Object value, LinkageError error) {
            // compareAndSet only fills an empty cell, so when threads race the first result wins
            // and every caller gets that stored result; a stored error is never replaced.
            cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            } else {
                return value;
            }
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // Results that are not a CallSite, or whose target type differs from arguments[2],
                // are rejected. Those RuntimeExceptions, like any non-Error throwable, are wrapped
                // in BootstrapMethodError, while Errors pass through unchanged.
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
                // Requires a bootstrap with at least two parameters and a Lookup first; its result
                // goes through an identity handle for class arguments[2], so invoke converts it to
                // that type or fails.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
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
         * The same unchecked rethrow as the outer pass, used when invoking the call site target
         * fails.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
