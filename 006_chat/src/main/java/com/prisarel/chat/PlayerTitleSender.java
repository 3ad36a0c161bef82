/*
 * Shows and clears on-screen titles for players, filling an empty title or subtitle with default
 * text. The defaults and two method names sit encoded in encodedStrings, filled once by the static
 * initializer, and a turns each into plain text by DES decryption on first use and caches it.
 * Calls to a go through call sites linked lazily by a bootstrap method, each linked site or
 * linkage error kept in CallSiteCell.cells. The constructor uses the two names to check that
 * Player offers the needed methods.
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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

public class PlayerTitleSender implements ChatEventListener {

    /**
     * With argIndexB, E, A, C and D, the static initializer sets length 5 and indices 0, 1, 2, 3
     * and 4, so the constructor's parameter array reads String, String, int, int, int.
     */
    private static int paramArrayLength;
    private static long keySeed;
    /**
     * Encoded texts, four slots (stringCount is 4): indices 0 and 1 feed the constructor's method
     * lookups, 2 and 3 the default title and subtitle.
     */
    private static String[] encodedStrings;
    private static int stringCount;
    private static int maskR;
    private static int zeroIndex = (0 >>> 109 | 0 << -109) & ~0;
    /**
     * Cache parallel to encodedStrings (encodedCount is also 4); a null entry means not yet
     * decrypted.
     */
    private static String[] decryptedStrings;
    private static int fallbackIndex;
    private static long seedXor;
    private static int emptyTitleIndex;
    private static long methodSeed;
    private static int noArgCount;
    private static long classSeed;
    private static int allOnes;
    private static int argIndexE;
    private static long seedHigh;
    private static int argIndexA;
    private static long fallbackSeed;
    private static int encodedCount;
    private static int argIndexB;
    private static int methodNameIndex;
    private static int argIndexC;
    private static int argIndexD;

    static {
        // Each int here is a bit rotation or Integer.reverse of a constant; e.g. 2^25 rotated
        // right by 153 bits, which Java masks to 25, gives argIndexE = 1. allOnes and maskR come
        // out as -1 and zeroIndex as 0, so masks with them leave indices unchanged.
        PlayerTitleSender.allOnes = -1 >>> 219 | -1 << -219;
        PlayerTitleSender.classSeed = Long.reverse(-7992918271811099061L);
        paramArrayLength = Integer.reverse(-1610612736);
        PlayerTitleSender.argIndexB = (0 >>> 54 | 0 << -54) & ~0;
        PlayerTitleSender.argIndexE = (33554432 >>> 153 | 33554432 << ~153 + 1) & ~0;
        PlayerTitleSender.argIndexA = (256 >>> 39 | 256 << -39) & ~0;
        argIndexC = Integer.reverse(-1073741824);
        PlayerTitleSender.argIndexD = 33554432 >>> 23 | 33554432 << -23;
        PlayerTitleSender.methodNameIndex = (16 >>> 228 | 16 << -228) & ~0;
        PlayerTitleSender.methodSeed = Long.reverse(-7992918271811099061L);
        noArgCount = 0 >>> 137 | 0 << -137;
        PlayerTitleSender.emptyTitleIndex = Integer.reverse(1073741824);
        PlayerTitleSender.seedHigh = Long.reverse(2671605645802235467L);
        PlayerTitleSender.seedXor = Long.reverse(-5476377146882523136L);
        PlayerTitleSender.fallbackIndex = Integer.reverse(-1073741824);
        maskR = Integer.reverse(-1);
        PlayerTitleSender.fallbackSeed = Long.reverse(-7992918271811099061L);
        encodedCount = 512 >>> 103 | 512 << ~103 + 1;
        stringCount = (32768 >>> 13 | 32768 << -13) & ~0;
        // Both arrays must exist before initStrings writes into encodedStrings.
        PlayerTitleSender.decryptedStrings = new String[PlayerTitleSender.encodedCount];
        PlayerTitleSender.encodedStrings = new String[PlayerTitleSender.stringCount];
        initStrings();
    }

    /**
     * Fills encodedStrings with the four encoded texts; blockCount is 1, so the loop runs once and
     * takes case 0. Any Throwable, checked or not, leaves through sneakyThrow and fails class
     * initialization.
     */
    private static void initStrings() {
        try {
            PlayerTitleSender.keySeed = -3285904138464999260L;
            long cryptoKeySeed = PlayerTitleSender.keySeed ^ 0x83f126237f3823cbL;
            Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            byte[] seedBytes = new byte[8];
            seedBytes[0] = (byte) (cryptoKeySeed >>> 56);
            for (int byteIndex = 1; byteIndex < 8; byteIndex++) {
                seedBytes[byteIndex] = (byte) (cryptoKeySeed << byteIndex * 8 >>> 56);
            }
            DESKeySpec keySpec = new DESKeySpec(seedBytes);
            SecretKey secretKey = keyFactory.generateSecret(keySpec);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[8]);
            cipher.init(2, secretKey, ivParameterSpec);
            int blockCount = 1;
            for (int blockIndex = 0; blockIndex < blockCount; blockIndex++) {
                switch (blockIndex) {
                    case 0:
                        PlayerTitleSender.encodedStrings[0] = StringDecoderHelper6.restore("",
                                (byte) 38, 68);
                        PlayerTitleSender.encodedStrings[1] = DesStringDecoder.recover("",
                                (byte) 38, 70);
                        PlayerTitleSender.encodedStrings[2] = BootstrapErrorText.unmask("",
                                (byte) 38, 66);
                        PlayerTitleSender.encodedStrings[3] = StringDecryptorZ.unmask("",
                                (byte) 38, 66);
                        break;
                    case 1:
                        PlayerTitleSender.encodedStrings[0] = StringDecoderSix.recover("",
                                (byte) 38, 70);
                        PlayerTitleSender.encodedStrings[1] = StringCipherC.reveal("",
                                (byte) 38, 69);
                        PlayerTitleSender.encodedStrings[2] = StringCipherL.unscramble("",
                                (byte) 38, 67);
                        PlayerTitleSender.encodedStrings[3] = StringDecoderC.decode("",
                                (byte) 38, 65);
                        break;
                    case 2:
                        PlayerTitleSender.encodedStrings[0] = ChunkStringDecoder.decode("",
                                (byte) 38, 65);
                        break;
                    case 4:
                        PlayerTitleSender.encodedStrings[0] = StringDecryptorZ.reveal("",
                                (byte) 38, 69);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Resolves two public Player methods by name, one taking (String, String, int, int, int) and
     * one taking nothing, and discards the results; the lookups throw NoSuchMethodException when
     * the running server's Player lacks either, so construction fails early.
     */
    public PlayerTitleSender() throws NoSuchMethodException {
        Class<?> playerType = Player.class;
        // zeroIndex & allOnes is 0 & -1, i.e. string index 0.
        String setTitleMethod = methodNameA(PlayerTitleSender.zeroIndex
                & PlayerTitleSender.allOnes, PlayerTitleSender.classSeed);
        Class<?>[] titleMethodParams = new Class[paramArrayLength];
        titleMethodParams[PlayerTitleSender.argIndexB] = String.class;
        titleMethodParams[PlayerTitleSender.argIndexE] = String.class;
        titleMethodParams[PlayerTitleSender.argIndexA] = int.class;
        titleMethodParams[argIndexC] = int.class;
        titleMethodParams[PlayerTitleSender.argIndexD] = int.class;
        playerType.getMethod(setTitleMethod, titleMethodParams);
        // methodNameIndex is 1 and noArgCount is 0, so this asks for the method named by string 1
        // with an empty parameter list.
        Player.class.getMethod(methodNameB(PlayerTitleSender.methodNameIndex, PlayerTitleSender.methodSeed),
                new Class[noArgCount]);
    }

    // Bootstrap for the string call sites; links them to the static method "a".
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // asType adapts the found handle to the call type the caller requested, and the
        // MutableCallSite wraps it as the site's target.
        try {
            return new MutableCallSite(lookup.findStatic(PlayerTitleSender.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecryptorZ.decode("", (byte) 123, 65),
                            PlayerTitleSender.class.getClassLoader())).asType(type));
        } catch (Exception exception) {
            // Lookup or type failures report the call-site name and type in the message, with the
            // original exception as cause.
            throw new RuntimeException(StringCipherC.decode("", (byte) 123, 65) + name
                    + MessageDecoderHelper6.unmask("", (byte) 123, 66) + type.toString(), exception);
        }
    }

    /**
     * Both texts empty clears the current title instead of sending one; a single empty text is
     * replaced by default string 2 (title) or 3 (subtitle). A null title or subtitle fails with
     * NullPointerException at isEmpty.
     */
    @Override
    public void sendFormatted(Player player, String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        if (title.isEmpty() && subtitle.isEmpty()) {
            sendNotice(player);
            return;
        }
        if (title.isEmpty()) {
            // emptyTitleIndex is 2; the seed is the XOR of two stored longs and feeds the key
            // derivation in a.
            title = defaultTitle(PlayerTitleSender.emptyTitleIndex, PlayerTitleSender.seedHigh
                    ^ PlayerTitleSender.seedXor);
        }
        if (subtitle.isEmpty()) {
            // fallbackIndex & maskR is 3 & -1, so index 3.
            subtitle = defaultSubtitle(PlayerTitleSender.fallbackIndex & maskR, PlayerTitleSender.fallbackSeed);
        }
        player.sendTitle(title, subtitle, fadeIn, stay, fadeOut);
    }

    // Looked up by name from the bootstrap method; decrypts and caches the string at the given index.
    private static String a(int index, long key)
            throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException {

        // The seed is mixed with two fixed values to form the key material, so each caller must
        // pass the seed its entry was encrypted with.
        long localKey = key ^ 45L ^ 0x83f126237f3823cbL;
        // Decrypts only on the first request for an index; later calls return the cached text and
        // ignore the key. An index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        if (PlayerTitleSender.decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            } catch (Exception exception) {
                // Failure to get the cipher or key factory becomes an unchecked RuntimeException.
                throw new RuntimeException(StringDecoderM.reveal("", (byte) 65, 69));
            }

            // Splits the 64-bit key into 8 bytes, most significant first: byte i is the key
            // shifted left by 8*i then right by 56, so 0x0102030405060708 gives bytes 01 through
            // 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (localKey >>> 56);

            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (localKey << i * 8 >>> 56);
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = keyFactory.generateSecret(keySpec);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes.
            cipher.init(2, secretKey, iv);

            // Base64-decodes the stored text, decrypts it and reads the bytes as UTF-8.
            PlayerTitleSender.decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(
                    PlayerTitleSender.encodedStrings[index])), StandardCharsets.UTF_8);
        }

        return PlayerTitleSender.decryptedStrings[index];
    }

    @Override
    public void sendNotice(Player player) {
        // Clears whatever title the player currently sees.
        player.resetTitle();
    }

    /**
     * The unchecked cast to T lets a checked Throwable escape without a throws clause; the
     * RuntimeException return type only lets callers write throw sneakyThrow(x), and nothing is
     * ever returned.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Resolves a string through slot 0: the first call links a call site via the handle from
     * bootstrapHandle with type (int, long) to String and stores either the site or the
     * LinkageError. Later calls reuse that site or rethrow that error, so a failed link is never
     * retried.
     */
    private static String methodNameA(int index, long seed) {

        PlayerTitleSender.CallSiteCell stored = PlayerTitleSender.CallSiteCell.cells.get(0);
        if (stored == null) {
            try {
                stored = PlayerTitleSender.CallSiteCell.store(0, PlayerTitleSender.CallSiteCell.link(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        decryptType()), null);
            } catch (LinkageError thrown) {
                stored = PlayerTitleSender.CallSiteCell.store(0, null, thrown);
            }
        }

        try {
            // invokeExact needs the exact (int, long) to String type, hence primitive arguments
            // and the String cast; exceptions from the target, checked ones included, pass through
            // unchanged.
            return (String) ((CallSite) stored.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw PlayerTitleSender.CallSiteCell.rethrowUnchecked(thrown);
        }
    }

    /**
     * Looks up, once, a static method of this class with signature (Lookup, String, MethodType) to
     * Object and keeps it in slot 1; reflective failures become the matching LinkageError, stored
     * so each later call rethrows it from get.
     */
    private static MethodHandle bootstrapHandle() {
        PlayerTitleSender.CallSiteCell stored = PlayerTitleSender.CallSiteCell.cells.get(1);
        if (stored == null) {
            try {
                MethodHandle bootstrap = MethodHandles.lookup().findStatic(PlayerTitleSender.class,
                        "", bootstrapType());
                stored = PlayerTitleSender.CallSiteCell.store(1, bootstrap, null);
            } catch (ReflectiveOperationException thrown) {
                LinkageError error = PlayerTitleSender.CallSiteCell.toLinkageError(thrown);
                stored = PlayerTitleSender.CallSiteCell.store(1, null, error);
            } catch (LinkageError thrown) {
                stored = PlayerTitleSender.CallSiteCell.store(1, null, thrown);
            }
        }

        return (MethodHandle) stored.get();
    }

    /**
     * Must match the signature the bootstrap method declares, or findStatic fails.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Also the type link checks the linked target against.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = new Class[]{int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same steps as methodNameA but in slot 2; the constructor calls it for string 1.
     */
    private static String methodNameB(int index, long seed) {

        PlayerTitleSender.CallSiteCell stored = PlayerTitleSender.CallSiteCell.cells.get(2);
        if (stored == null) {
            try {
                stored = PlayerTitleSender.CallSiteCell.store(2, PlayerTitleSender.CallSiteCell.link(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        decryptType()), null);
            } catch (LinkageError thrown) {
                stored = PlayerTitleSender.CallSiteCell.store(2, null, thrown);
            }
        }

        try {
            return (String) ((CallSite) stored.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw PlayerTitleSender.CallSiteCell.rethrowUnchecked(thrown);
        }
    }

    /**
     * Same steps in slot 3; sendFormatted uses it for string 2.
     */
    private static String defaultTitle(int index, long seed) {

        PlayerTitleSender.CallSiteCell stored = PlayerTitleSender.CallSiteCell.cells.get(3);
        if (stored == null) {
            try {
                stored = PlayerTitleSender.CallSiteCell.store(3, PlayerTitleSender.CallSiteCell.link(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        decryptType()), null);
            } catch (LinkageError thrown) {
                stored = PlayerTitleSender.CallSiteCell.store(3, null, thrown);
            }
        }

        try {
            return (String) ((CallSite) stored.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw PlayerTitleSender.CallSiteCell.rethrowUnchecked(thrown);
        }
    }

    /**
     * Same steps in slot 4; sendFormatted uses it for string 3.
     */
    private static String defaultSubtitle(int index, long seed) {

        PlayerTitleSender.CallSiteCell stored = PlayerTitleSender.CallSiteCell.cells.get(4);
        if (stored == null) {
            try {
                stored = PlayerTitleSender.CallSiteCell.store(4, PlayerTitleSender.CallSiteCell.link(bootstrapHandle(),
                        MethodHandles.lookup(), "",
                        decryptType()), null);
            } catch (LinkageError thrown) {
                stored = PlayerTitleSender.CallSiteCell.store(4, null, thrown);
            }
        }

        try {
            return (String) ((CallSite) stored.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw PlayerTitleSender.CallSiteCell.rethrowUnchecked(thrown);
        }
    }

    /**
     * Holds either a linked value or the LinkageError linking raised, one per slot, so each slot
     * is resolved at most once and its outcome is shared by all threads.
     */
    private static final class CallSiteCell {

        /**
         * Slots: 0 methodNameA, 1 bootstrap handle, 2 methodNameB, 3 defaultTitle, 4
         * defaultSubtitle.
         */
        static final AtomicReferenceArray<PlayerTitleSender.CallSiteCell> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet keeps only the first cell written to a slot; when two threads link at once
         * the loser's cell is dropped and both get the winning cell back from the re-read.
         */
        static PlayerTitleSender.CallSiteCell store(int cell, Object value, LinkageError error) {
            PlayerTitleSender.CallSiteCell existing = new PlayerTitleSender.CallSiteCell(value, error);
            PlayerTitleSender.CallSiteCell.cells.compareAndSet(cell, null, existing);
            return PlayerTitleSender.CallSiteCell.cells.get(cell);
        }

        /**
         * A stored error is rethrown on every access, not just the first.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and checks that the result is a CallSite
         * whose target type equals arguments[2], the requested type. Errors pass through; any
         * other Throwable is wrapped in BootstrapMethodError.
         */
        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                Object callSite = bootstrap.invokeWithArguments(arguments);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) callSite).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap whose first of at least two parameters is a Lookup, calls it, and
         * passes the result through an identity handle for the class in arguments[2], which casts
         * it to that class or throws ClassCastException.
         */
        static Object linkConstant(MethodHandle bootstrap, Object... arguments) {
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
         * Returns the cause itself when it is already a LinkageError; otherwise picks
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError by exception type, falling
         * back to IncompatibleClassChangeError, and chains the cause, or the exception itself when
         * it has none.
         */
        static LinkageError toLinkageError(ReflectiveOperationException thrown) {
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
         * Same unchecked-cast rethrow as sneakyThrow, used for exceptions coming out of call-site
         * targets.
         */
        static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
