/*
 * Sends a title and subtitle to a Bukkit player through reflection, as one ChatHandler
 * implementation. The constructor resolves a title class, its public constructor taking two
 * Strings and three ints, and a Player method that takes that class. sendMessage then builds the
 * title object and invokes that method on the player. The class name, method name, default texts
 * and error texts are Base64 DES ciphertexts in the encoded table, which a(int, long) decrypts and
 * caches. Each string is reached through a site method that links a call site once, keeps the
 * outcome in a Linkage cell, and then calls its target.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

public class TitleSender implements ChatHandler {

    /**
     * Used with initialSeed in initEncodedStrings; a() XORs the same literal into its nonce to
     * form its DES key.
     */
    private static final long keyBootstrap = 0x208f53839493f0b2L;

    /**
     * Neither value is used alone: the constructor XORs them to form the key passed to
     * siteClassName.
     */
    private static long keyLong;
    private static long classNameMask;
    /**
     * Rotating and masking zero always yields zero, so the class name comes from table slot zero.
     */
    private static int classNameIndex = (0 >>> 192 | 0 << -192) & ~0;

    /**
     * Set in the static block; the five slots below are positions in the constructor parameter
     * array and must be distinct and below this count, or the array write fails or leaves a null
     * type.
     */
    private static int titleParamCount;
    private static int titleParamSlot;
    private static int subtitleParamSlot;
    private static int fadeInParamSlot;
    private static int stayParamSlot;
    private static int fadeOutParamSlot;

    /**
     * The constructor ANDs the index with the mask and passes the result, with the key, to
     * siteMethodName.
     */
    private static int methodNameIndex;
    private static int methodNameMask;
    private static long methodNameKey;

    /**
     * Size of the parameter-type array for the send method and the slot that holds the title
     * class.
     */
    private static int sendParamCount;
    private static int sendParamSlot;

    /**
     * sendMessage ANDs the index with the mask before the lookup; the subtitle index below is
     * passed unmasked.
     */
    private static int defaultTitleIndex;
    private static int defaultTitleMask;
    private static long defaultTitleKey;

    private static int defaultSubtitleIndex;
    private static long defaultSubtitleKey;

    /**
     * Argument slots must name the same positions as the parameter slots above, so the constructor
     * receives title, subtitle and the three timings in its declared order.
     */
    private static int titleArgCount;
    private static int titleArgSlot;
    private static int subtitleArgSlot;
    private static int fadeInArgSlot;
    private static int stayArgSlot;
    private static int fadeOutArgSlot;

    private static int sendArgCount;
    private static int sendArgSlot;

    /**
     * Both error texts are looked up with key XOR mask.
     */
    private static int errorPrefixIndex;
    private static long errorPrefixKey;
    private static long errorPrefixMask;

    private static int errorSuffixIndex;
    private static long errorSuffixKey;
    private static long errorSuffixMask;

    /**
     * a() indexes cache and encoded with the same index, so any index used must be below both
     * sizes.
     */
    private static int cacheSize;
    private static int encodedSize;

    private static long initialSeed;

    // Decrypted strings, filled lazily from the encoded table
    private static String[] cache;
    /**
     * Base64 ciphertext per index, written by initEncodedStrings and read by a().
     */
    private static String[] encoded;

    /**
     * Resolved once per instance in the constructor and reused by each sendMessage call.
     */
    private final Constructor<?> titleConstructor;
    private final Method sendTitleMethod;

    static {
        // For an int, Java masks shift distances to the low five bits, so x >>> n | x << -n
        // rotates x right by n mod 32, and ~n + 1 equals -n; Integer.reverse and Long.reverse flip
        // bit order.
        keyLong = Long.reverse(-5321290889559435395L);
        classNameMask = Long.reverse(-8935141660703064064L);
        titleParamCount = Integer.reverse(-1610612736);
        titleParamSlot = (0 >>> 32 | 0 << -32) & ~0;
        subtitleParamSlot = Integer.reverse(Integer.MIN_VALUE);
        fadeInParamSlot = 32768 >>> 206 | 32768 << -206;
        stayParamSlot = (805306368 >>> 252 | 805306368 << -252) & ~0;
        fadeOutParamSlot = (131072 >>> 47 | 131072 << -47) & ~0;
        methodNameIndex = (524288 >>> 243 | 524288 << ~243 + 1) & ~0;
        methodNameMask = -1 >>> 199 | -1 << ~199 + 1;
        methodNameKey = Long.reverse(3613850771143628669L);
        sendParamCount = Integer.reverse(Integer.MIN_VALUE);
        sendParamSlot = Integer.reverse(0);
        defaultTitleIndex = Integer.reverse(1073741824);
        defaultTitleMask = Integer.reverse(-1);
        defaultTitleKey = Long.reverse(3613850771143628669L);
        defaultSubtitleIndex = Integer.reverse(-1073741824);
        defaultSubtitleKey = Long.reverse(3613850771143628669L);
        titleArgCount = 327680 >>> 16 | 327680 << -16;
        titleArgSlot = 0 >>> 118 | 0 << ~118 + 1;
        subtitleArgSlot = 1073741824 >>> 62 | 1073741824 << -62;
        fadeInArgSlot = Integer.reverse(1073741824);
        stayArgSlot = 12288 >>> 12 | 12288 << ~12 + 1;
        fadeOutArgSlot = Integer.reverse(536870912);
        sendArgCount = Integer.reverse(Integer.MIN_VALUE);
        sendArgSlot = Integer.reverse(0);
        errorPrefixIndex = (67108864 >>> 248 | 67108864 << -248) & ~0;
        errorPrefixKey = Long.reverse(-5321290889559435395L);
        errorPrefixMask = Long.reverse(-8935141660703064064L);
        errorSuffixIndex = Integer.reverse(-1610612736);
        errorSuffixKey = Long.reverse(-5321290889559435395L);
        errorSuffixMask = Long.reverse(-8935141660703064064L);
        cacheSize = (1536 >>> 168 | 1536 << -168) & ~0;
        encodedSize = Integer.reverse(1610612736);
        // Entries start null; a() fills an entry on first use of its index.
        cache = new String[cacheSize];
        encoded = new String[encodedSize];
        // Runs last because it writes into encoded, which must already be allocated.
        initEncodedStrings();
    }

    @Override
    public void handlePlayer(Player player) {
        // Clears whatever title the player is currently shown.
        player.resetTitle();
    }

    @Override
    public void sendMessage(Player player, String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // With both texts empty the title is cleared rather than sent; a null title or subtitle
        // throws NullPointerException here.
        if (title.isEmpty() && subtitle.isEmpty()) {
            handlePlayer(player);
            return;
        }

        // An empty part is replaced by a stored default, so the title object never gets an empty
        // title or subtitle when the other part is set.
        if (title.isEmpty()) {
            title = siteDefaultTitle(defaultTitleIndex & defaultTitleMask, defaultTitleKey);
        }

        if (subtitle.isEmpty()) {
            subtitle = siteDefaultSubtitle(defaultSubtitleIndex, defaultSubtitleKey);
        }

        try {
            Object[] titleArgs = new Object[titleArgCount];
            titleArgs[titleArgSlot] = title;
            titleArgs[subtitleArgSlot] = subtitle;
            titleArgs[fadeInArgSlot] = fadeIn;
            titleArgs[stayArgSlot] = stay;
            titleArgs[fadeOutArgSlot] = fadeOut;
            // Exceptions from the constructor itself arrive wrapped in InvocationTargetException,
            // a ReflectiveOperationException, and so reach the catch below.
            Object titleObject = titleConstructor.newInstance(titleArgs);

            Object[] sendArgs = new Object[sendArgCount];
            sendArgs[sendArgSlot] = titleObject;
            // The player is the receiver; sendArgs carries the single title object.
            sendTitleMethod.invoke(player, sendArgs);
        } catch (ReflectiveOperationException ex) {
            // The message is the player name between two stored texts, and the reflective
            // exception is kept as the cause.
            throw new RuntimeException(siteErrorPrefix(errorPrefixIndex, errorPrefixKey ^ errorPrefixMask) + player.getName() + siteErrorSuffix(errorSuffixIndex, errorSuffixKey ^ errorSuffixMask), ex);
        }
    }

    /**
     * Returns the plain text for index, decrypting encoded[index] only on the first call and
     * serving the cache afterwards. The nonce, XORed with two constants, becomes the DES key, so a
     * nonce other than the one the entry was encrypted with gives a BadPaddingException or wrong
     * text.
     */
    private static String a(int index, long nonce) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long dynamicKey = nonce ^ (long) 0x21 ^ 0x208f53839493f0b2L;
        // A cached entry skips all cipher setup.
        if (cache[index] == null) {
            Cipher des;
            SecretKeyFactory keyFactory;
            try {
                des = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                // Any failure to obtain the cipher or key factory becomes an unchecked exception.
                throw new RuntimeException(CipherErrorSource.decodeData("", (byte) 125, 69));
            }

            // Spreads the 64-bit key over eight bytes, most significant first.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (dynamicKey >>> 56);

            for (int i = 1; i < 8; i++) {
                // For i = 1, shifting left 8 drops the top byte and >>> 56 keeps the next one; i =
                // 7 keeps the lowest byte.
                keyBytes[i] = (byte) (dynamicKey << i * 8 >>> 56);
            }
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey desKey = keyFactory.generateSecret(keySpec);
            byte[] iv = new byte[8];

            // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes.
            des.init(2, desKey, new IvParameterSpec(iv));
            byte[] decodedBase64 = Base64.getDecoder().decode(encoded[index]);
            // doFinal strips padding and throws BadPaddingException or IllegalBlockSizeException
            // on malformed input.
            byte[] decryptedBytes = des.doFinal(decodedBase64);
            // Stored as UTF-8 text so later calls return the same String instance.
            cache[index] = new String(decryptedBytes, StandardCharsets.UTF_8);
        }
        return cache[index];
    }

    /**
     * Fills the encoded table from the source classes; any failure propagates from the static
     * initializer.
     */
    private static void initEncodedStrings() {
        try {
            initialSeed = -4690056215737179027L;
            // Derives a key from the seed in the same byte order that a() uses.
            long dynamicKey = initialSeed ^ keyBootstrap;

            Cipher des = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (dynamicKey >>> 56);

            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((int) (dynamicKey << i * 8 >>> 56));
            }
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey desKey = keyFactory.generateSecret(keySpec);
            byte[] iv = new byte[8];

            des.init(2, desKey, new IvParameterSpec(iv));

            // Case 0 fills slots 0 through 5, which the site methods read as class name, method
            // name, default title, default subtitle and the two error texts.
            int steps = 1;
            for (int step = 0; step < steps; step++) {
                switch (step) {
                    case 0:
                        encoded[0] = ClassNameSource.decodeText("", (byte) 66, 66);
                        encoded[1] = MethodNameSource.decodeEntry("", (byte) 66, 68);
                        encoded[2] = DefaultTitleSource.decode("", (byte) 66, 65);
                        encoded[3] = DefaultSubtitleSource.decodeText("", (byte) 66, 66);
                        encoded[4] = ErrorPrefixSource.decodeData("", (byte) 66, 69);
                        encoded[5] = ErrorSuffixSource.decodeField("", (byte) 66, 70);
                        break;
                    case 1:
                        encoded[0] = LinkErrorInfixSource.decodeData("", (byte) 66, 69);
                        encoded[1] = DefaultSubtitleSource.decodeValue("", (byte) 66, 67);
                        encoded[2] = AlternateTableSource.decodeText("", (byte) 66, 66);
                        encoded[3] = ReserveTableSource.decodeData("", (byte) 66, 69);
                        encoded[4] = ErrorPrefixSource.decodeValue("", (byte) 66, 67);
                        encoded[5] = BackupTableSource.decode("", (byte) 66, 65);
                        break;
                    case 2:
                        encoded[0] = DefaultSubtitleSource.decode("", (byte) 66, 65);
                        break;
                    case 4:
                        encoded[0] = FallbackTableSource.decodeText("", (byte) 66, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // rethrow throws the original throwable without wrapping it, checked or not.
            throw rethrow(thrown);
        }
    }

    // Bootstrap for the string call sites; links them to a(int, long)
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Finds the decrypt method by name and descriptor, adapts it to the requested type with
        // asType, and wraps it in a MutableCallSite; on failure the message includes the requested
        // name and type.
        try {
            return new MutableCallSite(lookup.findStatic(TitleSender.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorSource.decodeField("", (byte) 70, 70),
                            TitleSender.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(LinkErrorPrefixSource.decodeEntry("", (byte) 70, 68) + name
                    + LinkErrorInfixSource.decodeField("", (byte) 70, 70)
                    + type.toString(), e);
        }
    }

    /**
     * Holds the outcome of one linking attempt, a value or a LinkageError, so a failed link
     * rethrows the same error on every later call instead of retrying.
     */
    private static final class Linkage {

        /**
         * Seven cells: cell 1 holds the bootstrap handle, and cells 0 and 2 to 6 hold one call
         * site per site method.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<Linkage> cells =
                new java.util.concurrent.atomic.AtomicReferenceArray<>(7);

        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet lets only the first writer store, and the cell is reread so racing
            // threads all use the winning Linkage.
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
         * Calls the bootstrap with lookup, name and type, then requires a CallSite whose target
         * type equals args[2], the requested MethodType. Errors pass through unchanged; other
         * throwables become BootstrapMethodError.
         */
        static Object site(java.lang.invoke.MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof java.lang.invoke.CallSite)) {
                    throw new ClassCastException();
                }
                if (!((java.lang.invoke.CallSite) result).getTarget().type().equals(args[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup and that has at least two
         * parameters; the identity handle for args[2] casts the bootstrap result to that class.
         */
        static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return java.lang.invoke.MethodHandles.identity((Class<?>) args[2])
                        .invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective failure to the matching linkage error: a LinkageError cause is
         * returned as is; otherwise, for example, NoSuchMethodException becomes NoSuchMethodError,
         * and unmatched types stay IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                error = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cause.getMessage());
            }
            // The new error's cause is the underlying cause if there is one, else the reflective
            // exception.
            error.initCause(cause.getCause() == null ? cause : cause.getCause());
            return error;
        }

        /**
         * The unchecked cast is erased, so any throwable, checked or not, leaves unwrapped; the
         * return type lets callers write throw pass(t).
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    public TitleSender() throws ClassNotFoundException, NoSuchMethodException {
        // A missing class surfaces here as ClassNotFoundException from the constructor.
        Class<?> titleClass = Class.forName(siteClassName(classNameIndex, keyLong ^ classNameMask));

        Class[] parameterTypes = new Class[titleParamCount];
        parameterTypes[titleParamSlot] = String.class;
        parameterTypes[subtitleParamSlot] = String.class;
        parameterTypes[fadeInParamSlot] = Integer.TYPE;
        parameterTypes[stayParamSlot] = Integer.TYPE;
        parameterTypes[fadeOutParamSlot] = Integer.TYPE;
        // getConstructor finds only public constructors whose parameter types match this exact
        // order.
        this.titleConstructor = titleClass.getConstructor(parameterTypes);

        Class<?> playerClass = Player.class;

        // The index and mask are combined with AND before the lookup.
        String methodName = siteMethodName(methodNameIndex & methodNameMask, methodNameKey);

        Class[] sendParameterTypes = new Class[sendParamCount];
        sendParameterTypes[sendParamSlot] = titleClass;
        // getMethod searches public methods, including inherited ones, and throws
        // NoSuchMethodException if none match.
        this.sendTitleMethod = playerClass.getMethod(methodName, sendParameterTypes);
    }

    /**
     * Same unchecked throw as Linkage.pass, used by the static initializer path.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Links cell 0 on first use, then calls the call site target with (index, key). invokeExact
     * needs the exact (int, long) to String shape that decryptType describes, or it throws
     * WrongMethodTypeException.
     */
    private static String siteDefaultTitle(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves and caches the bootstrap method handle in cell 1; reflective failures are stored as
     * linkage errors so each later call throws the same error.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(TitleSender.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Lookup, name and type in, Object out: the shape Linkage.site invokes with.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The (int, long) to String shape shared by a() and every site method.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same pattern as siteDefaultTitle, using cell 2.
     */
    private static String siteDefaultSubtitle(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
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
     * Same pattern, using cell 3; the caller passes key XOR mask.
     */
    private static String siteErrorPrefix(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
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
     * Same pattern, using cell 4.
     */
    private static String siteErrorSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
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

    /**
     * Same pattern, using cell 5; called from the constructor, so a linking failure stops
     * construction.
     */
    private static String siteClassName(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same pattern, using cell 6, for the send method name.
     */
    private static String siteMethodName(int index, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
}
