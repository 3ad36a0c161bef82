/*
 * Sends Bukkit titles to a player, putting a stored string in place of an empty title or subtitle,
 * and resetting the title when both are empty. The stored strings are held Base64-encoded and
 * DES-encrypted in ENCRYPTED_TITLES, which the static initializer fills. a() decrypts each one on
 * first use and caches it in DECRYPTED_TITLES. Nothing calls a() directly: stringSite0 to
 * stringSite3 each link a call site through bootstrapHandle and descriptorHandleCallNow, keep it
 * in Linkage.cells, and invoke it with an index and a key. The constructor resolves two method
 * names the same way and checks that Player has those methods.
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
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

public class TitleSender2 implements PlayerNotifier {
    private static int DECRYPTED_COUNT;
    private static int TITLE_INDEX;
    private static int REQUIRED_PARAM_INDEX_0;
    /**
     * Evaluates to 0 because every operand is zero, so the first required method name is read from
     * slot 0.
     */
    private static int REQUIRED_METHOD_INDEX = 0 >>> 65 | 0 << ~65 + 1;
    private static int SUBTITLE_INDEX_OFFSET;
    private static long NO_ARG_METHOD_KEY;
    private static int NO_ARG_METHOD_INDEX;
    private static String[] DECRYPTED_TITLES;
    private static int INDEX_MASK;
    private static int NO_ARG_PARAM_COUNT;
    /**
     * The key handed to stringSite2 is this value XORed with REQUIRED_METHOD_KEY_MASK, not either
     * value alone.
     */
    private static long REQUIRED_METHOD_KEY = Long.reverse(-1180648213122008121L);
    private static long TITLE_KEY;
    private static long SUBTITLE_KEY;
    private static int ENCRYPTED_COUNT;
    private static int REQUIRED_PARAM_INDEX_2;
    private static long NO_ARG_METHOD_KEY_MASK;
    private static long CIPHER_KEY;
    private static String[] ENCRYPTED_TITLES;
    private static long REQUIRED_METHOD_KEY_MASK = Long.reverse(-6341068275337658368L);
    private static int REQUIRED_PARAM_INDEX_4;
    private static int REQUIRED_PARAM_INDEX_3;
    /**
     * The expression evaluates to 5: 10 >>> 1 is 5, and 10 << -1 shifts by 31, which leaves 0
     * because bit 0 of 10 is clear.
     */
    private static int REQUIRED_PARAM_COUNT = (10 >>> 1 | 10 << ~1 + 1) & ~0;
    private static int REQUIRED_PARAM_INDEX_1;

    static {
        // The five index expressions work out to 0, 1, 2, 3 and 4. For example, 4194304 is 2^22,
        // which shifted right by 213 mod 32 = 21 gives 2, while the left shift by 11 overflows to
        // 0.
        REQUIRED_PARAM_INDEX_0 = Integer.reverse(0);
        REQUIRED_PARAM_INDEX_1 = Integer.reverse(Integer.MIN_VALUE);
        REQUIRED_PARAM_INDEX_2 = 4194304 >>> 213 | 4194304 << ~213 + 1;
        REQUIRED_PARAM_INDEX_3 = 48 >>> 100 | 48 << ~100 + 1;
        REQUIRED_PARAM_INDEX_4 = 134217728 >>> 25 | 134217728 << ~25 + 1;
        // 64 >>> (230 mod 32 = 6) gives 1, so the no-argument method name comes from slot 1, and
        // its parameter array has length 0.
        NO_ARG_METHOD_INDEX = (64 >>> 230 | 64 << ~230 + 1) & ~0;
        NO_ARG_METHOD_KEY = Long.reverse(-1180648213122008121L);
        NO_ARG_METHOD_KEY_MASK = Long.reverse(-6341068275337658368L);
        NO_ARG_PARAM_COUNT = 0 >>> 195 | 0 << ~195 + 1;
        // Integer.reverse moves bit 30 to bit 1 for 2, and turns 0xC0000000 into 3. INDEX_MASK is
        // -1, so 3 & -1 keeps the subtitle slot at 3.
        TITLE_INDEX = Integer.reverse(1073741824);
        TITLE_KEY = Long.reverse(5160420062215650247L);
        SUBTITLE_INDEX_OFFSET = Integer.reverse(-1073741824);
        INDEX_MASK = Integer.reverse(-1);
        SUBTITLE_KEY = Long.reverse(5160420062215650247L);
        // Both counts evaluate to 4 (2^22 >>> 20 and 2^28 >>> 26), so both arrays cover slots 0 to
        // 3 used by the string sites.
        DECRYPTED_COUNT = 4194304 >>> 148 | 4194304 << -148;
        ENCRYPTED_COUNT = (268435456 >>> 90 | 268435456 << -90) & ~0;
        DECRYPTED_TITLES = new String[DECRYPTED_COUNT];
        ENCRYPTED_TITLES = new String[ENCRYPTED_COUNT];
        // Runs last, because it writes into ENCRYPTED_TITLES, which must already be allocated
        // above.
        loadEncryptedTitles();
    }

    private static void loadEncryptedTitles() {
        try {
            CIPHER_KEY = -2027301283949528585L;
            // Any exception in this method goes through rethrow unchanged. Since it runs from the
            // static initializer, the first use of the class then fails with
            // ExceptionInInitializerError.
            long cipherKey = CIPHER_KEY ^ 0x826f53e4ba9b76ffL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] key = new byte[8];
            // Splits the 64-bit key into eight bytes, most significant first. At i = 1, the shift
            // left by 8 drops the top byte and >>> 56 keeps what was the second byte.
            key[0] = (byte) (cipherKey >>> 56);
            for (int i = 1; i < 8; i++) {
                key[i] = (byte) (cipherKey << (i * 8) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            // With count fixed at 1, only step 0 runs, and its case fills all four slots.
            int count = 1;
            for (int step = 0; step < count; step++) {
                switch (step) {
                    case 0: {
                        ENCRYPTED_TITLES[0] = StringDecoder5.unscramble("", (byte) 38, 67);
                        ENCRYPTED_TITLES[1] = MessageCodec.decode("", (byte) 38, 65);
                        ENCRYPTED_TITLES[2] = StringDecoderC.unmask("", (byte) 38, 66);
                        ENCRYPTED_TITLES[3] = StringDecoder5.reveal("", (byte) 38, 70);
                        break;
                    }
                    case 1: {
                        ENCRYPTED_TITLES[0] = StringDecoder5.unshuffle("", (byte) 38, 68);
                        ENCRYPTED_TITLES[1] = MessageFormatter.decode("", (byte) 38, 65);
                        ENCRYPTED_TITLES[2] = StringDecoder10.decode("", (byte) 38, 65);
                        ENCRYPTED_TITLES[3] = StringDecoderB.unscramble("", (byte) 38, 67);
                        break;
                    }
                    case 2: {
                        ENCRYPTED_TITLES[0] = StringDecoder2.unscramble("", (byte) 38, 67);
                        break;
                    }
                    case 4: {
                        ENCRYPTED_TITLES[0] = StringDecoderO.reveal("", (byte) 38, 70);
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Bootstrap target: finds the static decrypting method a (int, long) String in this class. It
     * wraps that method in a MutableCallSite, adapted with asType to the type the caller asked
     * for. Lookup failures become a RuntimeException that carries the requested name and type.
     */
    private static Object descriptorHandleCallNow(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            final MethodHandle load = lookup.findStatic(TitleSender2.class, new String(new byte[]{(byte) 'a'}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderF.reveal("", (byte) 33, 70), TitleSender2.class.getClassLoader()));
            return new MutableCallSite(load.asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderC.unwrap("", (byte) 33, 69) + name + StringDecoder4.unscramble("", (byte) 33, 67) + type.toString(), e);
        }
    }

    /**
     * getMethod throws NoSuchMethodException when Player lacks either the method taking two
     * Strings and three ints or the no-argument method. When that happens, construction fails
     * instead of the later calls.
     */
    public TitleSender2() throws NoSuchMethodException {
        Class playerClass = Player.class;
        String methodName = stringSite2(REQUIRED_METHOD_INDEX, REQUIRED_METHOD_KEY ^ REQUIRED_METHOD_KEY_MASK);
        Class[] parameterTypes = new Class[REQUIRED_PARAM_COUNT];
        parameterTypes[REQUIRED_PARAM_INDEX_0] = String.class;
        parameterTypes[REQUIRED_PARAM_INDEX_1] = String.class;
        parameterTypes[REQUIRED_PARAM_INDEX_2] = int.class;
        parameterTypes[REQUIRED_PARAM_INDEX_3] = int.class;
        parameterTypes[REQUIRED_PARAM_INDEX_4] = int.class;
        Objects.requireNonNull(playerClass.getMethod(methodName, parameterTypes));
        Objects.requireNonNull(Player.class.getMethod(stringSite3(NO_ARG_METHOD_INDEX, NO_ARG_METHOD_KEY ^ NO_ARG_METHOD_KEY_MASK), new Class[NO_ARG_PARAM_COUNT]));
    }

    @Override
    public void sendTitle(Player player, String title, String subTitle, int fadeIn, int stay, int fadeOut) {
        // When both are empty, no title is sent, and any title already showing is cleared instead.
        if (title.isEmpty() && subTitle.isEmpty()) {
            sendChatNotice(player);
            return;
        }
        if (title.isEmpty()) {
            title = stringSite0(TITLE_INDEX, TITLE_KEY);
        }
        if (subTitle.isEmpty()) {
            subTitle = stringSite1(SUBTITLE_INDEX_OFFSET & INDEX_MASK, SUBTITLE_KEY);
        }
        player.sendTitle(title, subTitle, fadeIn, stay, fadeOut);
    }

    @Override
    public void sendChatNotice(Player player) {
        player.resetTitle();
    }

    // Looked up by name from descriptorHandleCallNow; decrypts and caches the string at the given index.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Derives the DES key by XORing the caller's key with 0x15 and with the same constant used
        // in loadEncryptedTitles. A caller passing the wrong key gets a key-spec or padding
        // failure, not a wrong string.
        long cipherKey = key ^ 0x15L ^ 0x826f53e4ba9b76ffL;
        // Each slot is decrypted only once. Later calls return the cached string without touching
        // the cipher, and the check is not synchronized.
        if (DECRYPTED_TITLES[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(LabelCodec.reveal("", (byte) 105, 70));
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (cipherKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (cipherKey << (i * 8) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Decodes the Base64 text, decrypts it in CBC fashion with an all-zero eight-byte IV,
            // and reads the bytes as UTF-8.
            DECRYPTED_TITLES[index] = new String(cipher.doFinal(Base64.getDecoder().decode(ENCRYPTED_TITLES[index])), StandardCharsets.UTF_8);
        }
        return DECRYPTED_TITLES[index];
    }

    /**
     * Throws any Throwable, checked or not, without declaring it. The cast to T is erased at
     * runtime, so the original exception reaches the caller unwrapped.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Uses cell 0. The first call builds the call site, and later calls reuse it. A LinkageError
     * raised while linking is stored, so every later call rethrows that same error.
     */
    private static String stringSite0(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the target to be exactly (int, long) String, which Linkage.site
            // has already checked against stringSiteType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the bootstrap handle, which all four string sites share. Reflective lookup
     * failures are turned into matching LinkageErrors by Linkage.failure before they are stored.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(TitleSender2.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType stringSiteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Identical to stringSite0 but keeps its own call site in cell 2, so the subtitle lookup links
     * separately from the title lookup.
     */
    private static String stringSite1(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern in cell 3; the constructor uses it to resolve the five-parameter method name.
     */
    private static String stringSite2(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern in cell 4; the constructor uses it to resolve the no-argument method name.
     */
    private static String stringSite3(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily links the call sites and the bootstrap handle once, remembering a failed link as its error.
    private static final class Linkage {
        /**
         * Five slots: 0, 2, 3 and 4 for the string sites and 1 for the bootstrap handle. A slot is
         * null until it is first linked.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first result for a cell be stored. A thread that loses the
         * race returns the winner's Linkage, so every caller sees one value or one error.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap with (lookup, name, type). The result must be a CallSite whose target
         * type equals the requested type in arguments[2]. Errors pass through unchanged, and any
         * other Throwable is wrapped in BootstrapMethodError.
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

        /**
         * Requires a bootstrap whose first parameter is a Lookup and that takes at least two
         * parameters. Its result is passed through an identity handle for the class in
         * arguments[2], which casts or unboxes it to that type.
         */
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
         * Reuses a LinkageError cause when there is one. Otherwise the later checks take priority,
         * so a NoSuchMethodException becomes NoSuchMethodError, and unlisted types fall back to
         * IncompatibleClassChangeError.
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as rethrow, so checked exceptions from invokeExact reach
         * stringSite callers unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
