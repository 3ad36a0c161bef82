/*
 * Registers and removes Bukkit plugin messaging channels for the bootstrap's plugin. forward
 * checks its arguments and registers the channel in both directions, onSend removes both
 * registrations, and onReceive is not supported. The text of each argument error is produced at
 * run time by decrypting a stored Base64 string with DES. The four linkDecrypt methods reach the
 * static decryptor a through call sites built by c and cached in the shared CallSiteCache.cells
 * array. The static initializer must run first, because it sets the seeds and indices, sizes the
 * caches and fills encodedStrings, which a reads.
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

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.PluginMessageListener;

public class PluginChannelRegistrar extends AbstractMessageDispatcher<BukkitChatBootstrap> {

    /**
     * The static initializer fixes these seeds and indices, and each linkDecrypt caller pairs one
     * index with one seed. In a, that seed becomes the DES key for the message.
     */
    private static long xorSeedB;
    private static long desKeySeed;
    private static int xorIndexB;
    private static int xorIndexC;
    private static String[] decodedCache;
    private static long xorSeedA;
    private static long xorSeedD;
    /**
     * Evaluates to 0: both shifts of 0 give 0, and & ~0 keeps every bit, so message A reads
     * encodedStrings[0].
     */
    private static int xorIndexA = (0 >>> 36 | 0 << -36) & ~0;
    /**
     * Holds the Base64 ciphertext that a decrypts; decodedCache holds the decrypted text at the
     * same index.
     */
    private static String[] encodedStrings;
    private static int cacheCapacity;
    private static long xorKeyB;
    private static long xorSeedC;
    private static int encodedCapacity;
    /**
     * Paired with xorKeyB in forward's null-listener check; xorSeedA gets the same reversed
     * constant, so messages A and B receive equal seeds.
     */
    private static long xorKeyA = Long.reverse(-8426768191863193734L);
    private static int xorIndexD;

    /**
     * The bootstrap given here supplies the Bukkit plugin, through owner.getBukkitLoader(), in
     * forward and onSend.
     */
    public PluginChannelRegistrar(BukkitChatBootstrap chatClient) {
        super(chatClient);
    }

    @Override
    public void forward(Object channel, Object listener) {
        // The checks run in this order, so a null listener is reported before a wrong listener
        // type, and the channel is checked last; a message is decrypted only when its check fails.
        if (listener == null) throw new IllegalArgumentException(linkDecryptA(xorIndexA, xorKeyA ^ xorKeyB));
        // The decrypted prefix is joined to the listener's canonical class name, which is null for
        // anonymous or local classes and then appears as the text "null".
        if (!(listener instanceof PluginMessageListener)) throw new IllegalArgumentException(linkDecryptB(xorIndexB, xorSeedA ^ xorSeedB) + listener.getClass().getCanonicalName());
        if (!(channel instanceof String)) throw new IllegalArgumentException(linkDecryptC(xorIndexC, xorSeedC));

        String channelStr = (String) channel;
        Plugin plugin = owner.getBukkitLoader();
        Messenger minecraftMessenger = plugin.getServer().getMessenger();
        // Each direction is registered only if this plugin has not yet registered it, so a repeat
        // call keeps the first incoming listener and ignores a different one passed later.
        if (!minecraftMessenger.isOutgoingChannelRegistered(plugin, channelStr)) {
            minecraftMessenger.registerOutgoingPluginChannel(plugin, channelStr);
        }
        if (!minecraftMessenger.isIncomingChannelRegistered(plugin, channelStr)) {
            minecraftMessenger.registerIncomingPluginChannel(plugin, channelStr, (PluginMessageListener) listener);
        }
    }

    @Override
    public void onReceive(Object data) {
        // This dispatcher does not handle received data, so every call fails.
        throw new UnsupportedOperationException();
    }

    @Override
    public void onSend(Object channel) {
        // Uses index 3 with xorSeedD; the channel is not checked for registration before removal.
        if (!(channel instanceof String)) throw new IllegalArgumentException(linkDecryptD(xorIndexD, xorSeedD));
        String channelStr = (String) channel;
        Plugin plugin = owner.getBukkitLoader();
        Messenger minecraftMessenger = plugin.getServer().getMessenger();
        // The incoming side is removed first, then the outgoing side, undoing both registrations
        // made by forward.
        minecraftMessenger.unregisterIncomingPluginChannel(plugin, channelStr);
        minecraftMessenger.unregisterOutgoingPluginChannel(plugin, channelStr);
    }

    static {
        // Long.reverse(2^60) moves bit 60 to bit 3, giving 8. Message A's key in a is therefore
        // (xorKeyA ^ 8) ^ 8 ^ constant, which equals xorKeyA ^ constant.
        xorKeyB = Long.reverse(1152921504606846976L);
        // MIN_VALUE >>> 31 is 1; a shift by -31 uses its low five bits, 1, so MIN_VALUE << 1
        // overflows to 0, and the index is 1.
        xorIndexB = (Integer.MIN_VALUE >>> 31 | Integer.MIN_VALUE << -31) & ~0;
        xorSeedA = Long.reverse(-8426768191863193734L);
        xorSeedB = Long.reverse(1152921504606846976L);
        // 2^30 with its bits reversed is 2^1, so the index is 2.
        xorIndexC = Integer.reverse(1073741824);
        xorSeedC = Long.reverse(-7273846687256346758L);
        // 786432 is 3 << 18. The >>> 114 shifts by 114 & 31 = 18, giving 3. ~114 + 1 is -114,
        // whose low five bits are 14, so the left shift pushes the bits past bit 31 and leaves 0.
        // The index is 3.
        xorIndexD = (786432 >>> 114 | 786432 << ~114 + 1) & ~0;
        xorSeedD = Long.reverse(-7273846687256346758L);
        // 2^29 reversed is 2^2 = 4, which covers indices 0 to 3 used by the four linkDecrypt
        // callers.
        cacheCapacity = Integer.reverse(536870912);
        encodedCapacity = Integer.reverse(536870912);
        decodedCache = new String[cacheCapacity];
        encodedStrings = new String[encodedCapacity];
        // Must come after both arrays are allocated, because initStrings writes into
        // encodedStrings.
        initStrings();
    }

    /**
     * Builds an 8-byte DES key from desKeySeed and initialises a cipher in decrypt mode (2 is
     * Cipher.DECRYPT_MODE) with an all-zero 8-byte IV. It then stores the encoded message strings.
     */
    private static void initStrings() {
        try {
            desKeySeed = 6845320730169077969L;
            long key = desKeySeed ^ 0x16927f87ed0c15c7L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{
                    (byte) (30 + 38), 69, (byte) (7 + 76),
                    (byte) (44 + 3), (byte) (49 + 18),
                    (byte) (46 + 20), (byte) (32 + 35),
                    (byte) (23 + 24), (byte) (71 + 9),
                    (byte) (36 + 39), (byte) (18 + 49),
                    (byte) (81 + 2), (byte) (10 + 43),
                    (byte) (30 + 50), (byte) (24 + 73),
                    (byte) (82 + 18), (byte) (42 + 58),
                    105, (byte) (56 + 54), (byte) (15 + 88)
            }, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{
                    (byte) (11 + 57), 69, (byte) (66 + 17)
            }, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // The key is laid out big-endian: byte 0 is the top 8 bits, and for byte i the shift
            // left by i*8 lifts that byte to the top before >>> 56 takes it; a key of
            // 0x0102030405060708 gives bytes 1 to 8.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With count 1, only case 0 runs, and it fills all four entries; the other cases are
            // not reached.
            int count = 1;
            for (int i = 0; i < count; i++) {
                switch (i) {
                    case 0:
                        encodedStrings[0] = StringScrambler.decode("\u0571\u056a\u056b\u056f\u0573\u05b6\u0574\u05b9\u05b7\u0574\u05b4\u05ab\u05a9\u05aa\u05c0\u057f\u0592\u0581\u059e\u057c\u058e\u059a\u05be\u05a9\u0586\u0581\u05c4\u05c8\u05ce\u05ab\u058e\u05c4\u05c4\u05bb\u05c9\u05a0\u0590\u05a6\u05c0\u05a6\u05bb\u05cd\u05bc\u05a1", (byte) 125, 69);
                        encodedStrings[1] = TextUnmasker.decode("\u01e1\u01af\u01f5\u01be\u01e1\u01df\u01c3\u01d4\u01cb\u01c3\u01cc\u01fa\u01be\u01cd\u01f6\u01c1\u01d5\u01ff\u01ef\u01dd\u0203\u01fa\u01d2\u0209\u01fc\u01c6\u01d7\u01bf\u01f9\u01f9\u01c8\u01c7", (byte) 125, 65);
                        encodedStrings[2] = CharRotator.decode("\u0579\u055d\u05a0\u0580\u0597\u0596\u0588\u05a9\u059c\u058d\u0579\u0599\u0580\u0580\u0583\u05ac\u05a4\u057f\u05ae\u05b0\u0593\u0571\u0574\u05b0\u0595\u058e\u05b4\u05a8\u0589\u059a\u0593\u0576\u057d\u0581\u057e\u05a3\u05a7\u0599\u0593\u05a3\u05ad\u05a7\u059b\u0594", (byte) 125, 67);
                        encodedStrings[3] = CharRotator.decode("\u0579\u055d\u05a0\u0580\u0597\u0596\u0588\u05a9\u059c\u058d\u0579\u0599\u0580\u0580\u0583\u05ac\u05a4\u057f\u05ae\u05b0\u0593\u0571\u0574\u05b0\u0595\u058e\u05b4\u05a8\u0589\u059a\u0593\u0576\u057d\u0581\u057e\u05a3\u05a7\u0599\u0593\u05a3\u05ad\u05a7\u059b\u0594", (byte) 125, 67);
                        break;
                    case 1:
                        encodedStrings[0] = CipherSeal.decode("\u01b1\u01aa\u01ab\u01af\u01b3\u01f6\u01b4\u01f9\u01f7\u01b4\u01f4\u01eb\u01e9\u01ea\u0200\u01bf\u01d2\u01c1\u01de\u01bc\u01ce\u01da\u01fe\u01e9\u01c6\u01c1\u0204\u0208\u020e\u01eb\u01ce\u0204\u01ed\u01ca\u01d4\u01de\u020a\u0214\u01e5\u0218\u0208\u0213\u01d7\u01e1", (byte) 125, 65);
                        encodedStrings[1] = ByteMixer.decode("\u01e1\u01af\u01f5\u01be\u01e1\u01df\u01c3\u01d4\u01cb\u01c3\u01cc\u01fa\u01be\u01cd\u01f6\u01c1\u01d5\u01ff\u01ef\u01dd\u0203\u01f8\u01e6\u01db\u020b\u01d4\u0206\u01db\u020e\u01d7\u01ca\u0210", (byte) 125, 66);
                        encodedStrings[2] = KeyedText.decode("\u0586\u056a\u05ad\u058d\u05a4\u05a3\u0595\u05b6\u05a9\u059a\u0586\u05a6\u058d\u058d\u0590\u05b9\u05b1\u058c\u05bb\u05bd\u05a0\u057e\u0581\u05bd\u05a2\u059b\u05c1\u05b5\u0596\u05a7\u05a0\u0583\u05ce\u05aa\u058b\u0587\u05c0\u05c7\u05a6\u05a1\u05b3\u05cb\u05c6\u05a1", (byte) 125, 69);
                        encodedStrings[3] = ShiftCodec.decode("\u0579\u055d\u05a0\u0580\u0597\u0596\u0588\u05a9\u059c\u058d\u0579\u0599\u0580\u0580\u0583\u05ac\u05a4\u057f\u05ae\u05b0\u0593\u0571\u0574\u05b0\u0595\u058e\u05b4\u05a8\u0589\u059a\u0593\u0576\u059d\u05c4\u05ba\u0594\u05c1\u05a9\u05c4\u05a3\u0583\u05a3\u05c5\u0594", (byte) 125, 67);
                        break;
                    case 2:
                        encodedStrings[0] = XorText.decode("\u0584\u0574\u055e\u05a7\u0596\u05aa\u057b\u05a0\u057e\u0584\u058e\u05ab\u056c\u056c\u05a2\u05b3\u056e\u0574\u058a\u056a\u0591\u05a3\u0588\u05a4\u0573\u057a\u05aa\u059f\u0594\u05b2\u0590\u0594", (byte) 125, 68);
                        break;
                    case 4:
                        encodedStrings[0] = KeyedText.unmask("\u0565\u05a4\u0596\u0576\u0569\u0567\u059f\u0580\u059a\u0578\u057e\u0567\u05b2\u058c\u05aa\u0591\u056c\u05a5\u0585\u0581\u058d\u0582\u057f\u0580", (byte) 125, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            // Any failure here, checked crypto exceptions included, is rethrown unchecked, so it
            // escapes the static initializer and the class fails to initialise.
            throw rethrow(throwable);
        }
    }

    /**
     * The unchecked cast to T lets a checked exception be thrown without being declared. The
     * method never returns; its RuntimeException return type only lets callers write throw
     * rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    // Decrypts the encoded string at the given index once and caches the result.
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The XOR with 8 cancels the 8 that callers A and B fold in through xorKeyB and xorSeedB;
        // C and D pass xorSeedC and xorSeedD directly.
        long key = seed ^ 8L ^ 0x16927f87ed0c15c7L;
        // Only the first call for an index decrypts. There is no lock, so concurrent first calls
        // may each decrypt and store the text.
        if (decodedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{
                        (byte) (22 + 46), (byte) (68 + 1), (byte) (34 + 49),
                        (byte) (36 + 11), (byte) (7 + 60), (byte) (8 + 58),
                        (byte) (31 + 36), (byte) (37 + 10), (byte) (15 + 65),
                        (byte) (6 + 69), (byte) (47 + 20), 83,
                        (byte) (8 + 45), (byte) (21 + 59), (byte) (77 + 20),
                        (byte) (34 + 66), 100, (byte) (23 + 82),
                        (byte) (68 + 42), (byte) (96 + 7)
                }, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{
                        (byte) (27 + 41), (byte) (41 + 28), 83
                }, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                // Failure to obtain the cipher or key factory becomes an unchecked exception; key
                // and decryption failures later in this method propagate as the declared checked
                // exceptions.
                throw new RuntimeException(StringVault.decode("\u0198\u01a5\u01a4\u0167\u01a7\u01a3\u019e\u01a7\u01b2\u01a1\u016e\u01a3\u01a9\u01a3\u01b7\u0173\u04fc\u050a\u0509\u050a\u0510\u0501\u0507\u04e0\u0514\u04f4", (byte) 91, 66));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The index must be 0 to 3, so that encodedStrings holds an entry. The decrypted bytes
            // are read as UTF-8.
            decodedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedCache[index];
    }

    // Bootstrap that links a call site to the string decryptor above.
    private static Object c(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        // Finds a static method of this class whose name and descriptor are built at run time. It
        // adapts the handle with asType to the type the caller requested (decryptType) and wraps
        // it in a MutableCallSite. The name argument appears only in the error message.
        try {
            return new MutableCallSite(lookup.findStatic(PluginChannelRegistrar.class,
                    new String(new byte[]{
                            97
                    }, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(TextMask.decode("\u049d\u04bf\u04c1\u04a1\u04c5\u04e4\u04dc\u04f2\u04de\u04ad\u04eb\u04e1\u04ef\u04e9\u04b2\u04d7\u04f9\u04f8\u04f0\u04f6\u04f0\u04c5", (byte) 64, 67),
                            PluginChannelRegistrar.class.getClassLoader())).asType(type));
        } catch (Exception exception) {
            // The message carries the requested name and type, and the lookup failure is kept as
            // the cause.
            throw new RuntimeException(CharCodec.decode("\u04d8\u04e5\u04e4\u04a7\u04e7\u04e3\u04de\u04e7\u04f2\u04e1\u04ae\u04e3\u04e9\u04e3\u04f7\u04b3\u083c\u084a\u0849\u084a\u0850\u0841\u0847\u0820\u0854\u0834\u04c9", (byte) 64, 67) + name + GlyphShift.decode("\u0139", (byte) 64, 66) + type.toString(), exception);
        }
    }

    /**
     * A write-once cache per slot, holding either a linked value or the LinkageError raised while
     * linking it. Slots 0, 2, 3 and 4 hold the call sites for messages A to D, and slot 1 holds
     * the bootstrap handle.
     */
    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int index, Object value, LinkageError error) {
            // compareAndSet installs only into an empty slot and the slot is then read back, so
            // threads racing to link all use the first stored entry.
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        /**
         * A stored failure is rethrown on every later use instead of retrying the link.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type) and rejects a result that is not a
         * CallSite or whose target type differs from arguments[2]. Errors pass through unchanged;
         * anything else is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object site = bootstrap.invokeWithArguments(arguments);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is a Lookup and which has at least two
         * parameters. It runs the bootstrap and passes the result through an identity handle for
         * the class in arguments[2], which casts it to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                    bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2])
                    .invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective exception to the matching linkage error: IllegalAccessError,
         * NoSuchMethodError, NoSuchFieldError, or otherwise IncompatibleClassChangeError. A cause
         * that is already a LinkageError is returned as is.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * Rethrows without declaring checked exceptions, in the same way as rethrow.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    /**
     * The first call links a call site through bootstrapHandle and c and stores it in slot 0.
     * Every call then invokes the site's target with the given index and seed.
     */
    private static String linkDecryptA(int index, long seed) {
        CallSiteCache site = CallSiteCache.cells.get(0);
        if (site == null) {
            try {
                site = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                site = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the call's static types to be exactly (int, long)String. The
            // int and long arguments and the (String) cast supply that; changing any of them
            // throws WrongMethodTypeException.
            return (String) ((CallSite) site.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Looks up c with bootstrapType and caches the handle in slot 1, where all four linkDecrypt
     * methods share it.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(PluginChannelRegistrar.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException exception) {
                cache = CallSiteCache.keep(1, null, CallSiteCache.failure(exception));
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) cache.get();
    }

    /**
     * Must match c's declared signature exactly. Otherwise findStatic fails, and the resulting
     * NoSuchMethodError is cached in slot 1.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameterTypes = new Class<?>[3];
        parameterTypes[0] = MethodHandles.Lookup.class;
        parameterTypes[1] = String.class;
        parameterTypes[2] = MethodType.class;
        return MethodType.methodType(Object.class, parameterTypes);
    }

    /**
     * Matches a's signature. c adapts its handle to this type, and CallSiteCache.site checks the
     * target against it.
     */
    private static MethodType decryptType() {
        Class<?>[] parameterTypes = new Class<?>[2];
        parameterTypes[0] = int.class;
        parameterTypes[1] = long.class;
        return MethodType.methodType(String.class, parameterTypes);
    }

    /**
     * Same as linkDecryptA, using slot 2; forward calls it with index 1.
     */
    private static String linkDecryptB(int index, long seed) {
        CallSiteCache site = CallSiteCache.cells.get(2);
        if (site == null) {
            try {
                site = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError error) {
                site = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Same as linkDecryptA, using slot 3; forward calls it with index 2.
     */
    private static String linkDecryptC(int index, long seed) {
        CallSiteCache site = CallSiteCache.cells.get(3);
        if (site == null) {
            try {
                site = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
            } catch (LinkageError error) {
                site = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Uses slot 4 and is called with index 3. It passes the same name as linkDecryptA, which only
     * changes c's error message.
     */
    private static String linkDecryptD(int index, long seed) {
        CallSiteCache site = CallSiteCache.cells.get(4);
        if (site == null) {
            try {
                site = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                site = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) site.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }
}
