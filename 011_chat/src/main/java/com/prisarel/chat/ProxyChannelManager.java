/*
 * Registers and unregisters plugin messaging channels on the Velocity proxy's channel registrar. A
 * channel can be given as a ready ChannelIdentifier or as a String, which is split into a
 * namespaced or a legacy identifier. The split separator and the error message texts are not
 * literals: the static initializer fills a table of Base64 strings, and private method a decrypts
 * an entry with DES on first use and caches it. Each decryptSiteN helper lazily links a
 * MutableCallSite to a through bootstrap, storing the site, or the LinkageError that linking
 * raised, in a shared AtomicReferenceArray so later calls reuse it.
 */
package com.prisarel.chat;

import com.velocitypowered.api.proxy.messages.ChannelIdentifier;
import com.velocitypowered.api.proxy.messages.ChannelRegistrar;
import com.velocitypowered.api.proxy.messages.LegacyChannelIdentifier;
import com.velocitypowered.api.proxy.messages.MinecraftChannelIdentifier;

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

/**
 * The constructor only hands the plugin to EncryptedStringHandler; every other piece of state in
 * this class is static.
 */
public class ProxyChannelManager extends EncryptedStringHandler<ChatPluginBase> {

    // Indices into the encrypted string table
    private static final int registerTypeErrorIndex = 0;
    private static final int registerSeparatorIndex = 1;
    private static final int registerValueErrorIndex = 2;
    private static final int registerClassErrorIndex = 3;
    private static final int unregisterSeparatorIndex = 4;
    private static final int unregisterValueErrorIndex = 5;
    private static final int unregisterClassErrorIndex = 6;

    /**
     * Both are 2: a name that splits into exactly two pieces becomes namespace (piece 0) and path
     * (piece 1).
     */
    private static final int expectedPartCount = 2;
    private static final int partCountTwo = 2;
    private static final int firstPartIndex = 0;
    private static final int secondPartIndex = 1;
    /**
     * Matches the seven table indices 0..6 above and the seven slots filled in case 0 of
     * initEncodedStrings.
     */
    private static final int cacheSize = 7;

    /**
     * register and unregister pass either keyLongA ^ keyLongB or keyLongC as the decryption key,
     * so two different DES keys are in use depending on the table entry.
     */
    private static final long keyLongA = Long.reverse(-161091307659903008L);
    private static final long keyLongB = Long.reverse(5476377146882523136L);
    private static final long keyLongC = Long.reverse(-5637468454542426144L);
    /**
     * Mixed into both keys: XORed with keySeed in initEncodedStrings and with decryptionKey ^ 0x32
     * in a.
     */
    private static final long desKeySeed = 0x42a14e6ada68f000L;

    /**
     * Assigned once, at the start of initEncodedStrings.
     */
    private static long keySeed;

    /**
     * Decrypted text by table index; a null slot means that entry has not been decrypted yet.
     */
    private static final String[] decryptedStrings5 = new String[cacheSize];

    /**
     * Base64 ciphertexts that a decodes; they must be filled before the first call to a.
     */
    private static final String[] encodedStrings2 = new String[cacheSize];

    static {
        // Runs at class load, so the table is ready before any register or unregister call can
        // reach a.
        initEncodedStrings();
    }

    public ProxyChannelManager(ChatPluginBase plugin) {
        super(plugin);
    }

    @Override
    public void registerChannel(Object object) {
        // A null target means only the channel is registered and the target type check in register
        // is skipped.
        register(object, null);
    }

    @Override
    public void register(Object channelName, Object channelTarget) {
        // A null target is accepted; a non-null one must be a ListenerRegistrar or registration is
        // refused with the class name in the message.
        if (channelTarget != null && !(channelTarget instanceof ListenerRegistrar)) {
            throw new IllegalArgumentException(decryptSite3(registerTypeErrorIndex, keyLongA ^ keyLongB) + channelTarget.getClass().getCanonicalName());
        } else {
            ChannelIdentifier identifier;
            if (channelName instanceof String) {
                String channelNameStr = (String) channelName;
                // Two parts become a namespaced channel, anything else a legacy one
                String[] parts = channelNameStr.split(decryptSite4(registerSeparatorIndex, keyLongA ^ keyLongB));

                // String.split treats the decrypted separator as a regular expression and drops
                // trailing empty pieces. If a name splits into A and B, the result is
                // MinecraftChannelIdentifier.create(A, B); one piece or three pieces give a legacy
                // identifier holding the whole string.
                if (parts.length == expectedPartCount) {
                    identifier = MinecraftChannelIdentifier.create(parts[firstPartIndex], parts[secondPartIndex]);
                } else {
                    identifier = new LegacyChannelIdentifier(channelNameStr);
                }
            } else if (channelName instanceof ChannelIdentifier) {
                identifier = (ChannelIdentifier) channelName;
            } else {
                // Any value that is neither a String nor a ChannelIdentifier is refused; the
                // message holds the value and its canonical class name.
                throw new IllegalArgumentException(decryptSite5(registerValueErrorIndex, keyLongC) + channelName + decryptSite6(registerClassErrorIndex, keyLongC) + channelName.getClass().getCanonicalName());
            }

            // The channel is registered before the target, so a failure in registerTarget leaves
            // the channel registered.
            ProxyAccess.getProxy().getChannelRegistrar().register(new ChannelIdentifier[]{identifier});

            if (channelTarget != null) {
                // The target goes to ProxyAccess.registerTarget with an empty array as the second
                // argument.
                ProxyAccess.registerTarget((ChannelTargetArray) channelTarget, new ChannelTargetArray[0]);
            }
        }
    }


    @Override
    public void unregisterChannel(Object channelName) {
        ChannelIdentifier identifier;
        if (channelName instanceof String) {
            // Check if the value is a String
            String channelNameStr = (String) channelName;
            // Same parsing as register, but the separator comes from table slot 4 instead of slot
            // 1.
            String[] parts = channelNameStr.split(decryptSite0(unregisterSeparatorIndex, keyLongA ^ keyLongB));

            if (parts.length == partCountTwo) {
                identifier = MinecraftChannelIdentifier.create(parts[firstPartIndex], parts[secondPartIndex]);
            } else {
                identifier = new LegacyChannelIdentifier(channelNameStr);
            }
        } else if (channelName instanceof ChannelIdentifier) {
            identifier = (ChannelIdentifier) channelName;
        } else {
            throw new IllegalArgumentException(decryptSite1(unregisterValueErrorIndex, keyLongC) + channelName + decryptSite2(unregisterClassErrorIndex, keyLongC) + channelName.getClass().getCanonicalName());
        }

        // Only the single identifier built above is removed; no target is involved on this path.
        ChannelRegistrar channelRegistrar = ProxyAccess.getProxy().getChannelRegistrar();
        channelRegistrar.unregister(new ChannelIdentifier[]{identifier});
    }


    /**
     * Builds its key from keySeed ^ desKeySeed and initialises a local cipher, which is discarded
     * when the method returns. The table entries come from the helper calls below.
     */
    private static void initEncodedStrings() {
        try {
            keySeed = 575582676070548415L;
            long key = keySeed ^ desKeySeed;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Byte 0 is the top 8 bits. For byte i, shifting left by 8*i and then unsigned right
            // by 56 isolates the i-th byte from the top; for example, i = 1 yields bits 55..48.
            // The key bytes are therefore in big-endian order.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((key << (i * 8)) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            // With count set to 1 the loop runs once, with i = 0, so the case 0 branch fills all
            // seven slots.
            for (int i = 0; i < count; i++) {
                switch (i) {
                    // Fill the table of encrypted strings
                    case 0:
                        encodedStrings2[0] = PlayerStrings.unscramble("", (byte) 18, 68);
                        encodedStrings2[1] = MessageStrings.restore("", (byte) 18, 70);
                        encodedStrings2[2] = ActionStrings.reveal("", (byte) 18, 69);
                        encodedStrings2[3] = ConfigStrings.decrypt("", (byte) 18, 66);
                        encodedStrings2[4] = MessageTextDecoder.unmask("", (byte) 18, 67);
                        encodedStrings2[5] = ActionStrings.unmask("", (byte) 18, 67);
                        encodedStrings2[6] = MessageDecoder.decrypt("", (byte) 18, 66);
                        break;
                    case 1:
                        encodedStrings2[0] = HelpStrings.reveal("", (byte) 18, 69);
                        encodedStrings2[1] = FriendStrings.unmask("", (byte) 18, 67);
                        encodedStrings2[2] = FriendStrings.decrypt("", (byte) 18, 66);
                        encodedStrings2[3] = MessageFormatter.unscramble("", (byte) 18, 68);
                        encodedStrings2[4] = ChannelStrings.reveal("", (byte) 18, 69);
                        encodedStrings2[5] = DescriptorDecoder.reveal("", (byte) 18, 69);
                        encodedStrings2[6] = HelpStrings.decode("", (byte) 18, 65);
                        break;
                    case 2:
                        encodedStrings2[0] = StringDecoderM.unscramble("", (byte) 18, 68);
                        break;
                    case 4:
                        encodedStrings2[0] = ActionStrings.unscramble("", (byte) 18, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Any failure, checked or not, leaves the static initializer unwrapped, so class
            // loading fails.
            throw rethrow(thrown);
        }
    }

    // Looked up by the name "a" from bootstrap
    private static String a(int index, long decryptionKey) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The DES key depends on the caller's key, so the same index must always be requested with
        // the same key to decrypt correctly.
        long keyHigh = decryptionKey ^ 0x32L ^ desKeySeed;

        if (decryptedStrings5[index] != null) {
            // If the string has already been decrypted, return it.
            return decryptedStrings5[index];
        }

        Cipher cipher;
        SecretKeyFactory secretKeyFactory;
        try {
            // Initialize the Cipher and SecretKeyFactory instances.
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Failing to obtain the cipher or key factory becomes an unchecked RuntimeException,
            // and nothing is cached for that index.
            throw new RuntimeException(StringDecoderI.reveal("", (byte) 23, 69));
        }

        // Create a DESKeySpec instance with the key and initialize the Cipher instance with the DES key.
        byte[] keyBytes = new byte[8];
        // The same big-endian byte extraction as in initEncodedStrings, here applied to keyHigh.
        keyBytes[0] = (byte) (keyHigh >>> 56);
        for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) ((keyHigh << (i * 8)) >>> 56);
        }
        DESKeySpec keySpec = new DESKeySpec(keyBytes);
        SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);
        // Decryption uses an all-zero 8-byte IV; the decrypted text must match the one used to
        // produce the table.
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));

        // Decrypt the string with the Cipher instance and convert it to a String.
        decryptedStrings5[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings2[index])), StandardCharsets.UTF_8);

        // Later calls for this index return the cached text without touching the cipher;
        // concurrent first calls may each decrypt and write the same text.
        return decryptedStrings5[index];
    }

    /**
     * Finds the static target with the given lookup, adapts it with asType to the requested type
     * mt, and wraps it in a MutableCallSite. Any lookup or adaptation failure becomes a
     * RuntimeException that carries the requested name and type.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType mt) {
        try {
            return new MutableCallSite(lookup.findStatic(ProxyChannelManager.class, new String(new byte[]{97}, StandardCharsets.UTF_8), java.lang.invoke.MethodType.fromMethodDescriptorString(MessageTextDecoder.restore("", (byte) 74, 70), ProxyChannelManager.class.getClassLoader())).asType(mt));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderE.decrypt("", (byte) 74, 66) + name + MessageTextDecoder.decode("", (byte) 74, 65) + mt.toString(), e);
        }
    }

    /**
     * T is inferred as RuntimeException at the call site, so checked throwables pass through
     * without being declared or wrapped; the return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Uses cache slot 0. The first call links a call site through bootstrapHandle0 and stores it.
     * If linking throws a LinkageError, that error is stored instead, and every later call
     * rethrows it from get().
     */
    private static String decryptSite0(int index, long key) {
        CallSiteCache cell = CallSiteCache.cells.get(0);
        if (cell == null) {
            try {
                cell = CallSiteCache.store(0, CallSiteCache.link(bootstrapHandle0(), MethodHandles.lookup(), "", stringDecryptType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCache.store(0, null, error);
            }
        }
        try {
            // invokeExact requires the exact call type (int, long)String, which stringDecryptType
            // supplies and link checks, so the String cast and the argument types must stay as
            // written.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable error) {
            throw CallSiteCache.rethrowUnchecked(error);
        }
    }

    /**
     * Slot 1 holds the bootstrap handle shared by all seven decryptSite methods, which use slots 0
     * and 2 through 7.
     */
    private static MethodHandle bootstrapHandle0() {
        CallSiteCache cell = CallSiteCache.cells.get(1);
        if (cell == null) {
            try {
                cell = CallSiteCache.store(1, MethodHandles.lookup().findStatic(ProxyChannelManager.class, "", bootstrapType0()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are converted so that the cell holds only LinkageErrors, the
                // type get() can throw.
                cell = CallSiteCache.store(1, null, CallSiteCache.toLinkageError(error));
            } catch (LinkageError error) {
                cell = CallSiteCache.store(1, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * (Lookup, String, MethodType)Object, the signature of bootstrap.
     */
    private static MethodType bootstrapType0() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * (int, long)String, matching a's parameters and the invokeExact calls.
     */
    private static MethodType stringDecryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same as decryptSite0, using cache slot 2.
     */
    private static String decryptSite1(int index, long key) {
        CallSiteCache cell = CallSiteCache.cells.get(2);
        if (cell == null) {
            try {
                cell = CallSiteCache.store(2, CallSiteCache.link(bootstrapHandle0(), MethodHandles.lookup(), "", stringDecryptType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCache.store(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable error) {
            throw CallSiteCache.rethrowUnchecked(error);
        }
    }

    /**
     * Same as decryptSite0, using cache slot 3.
     */
    private static String decryptSite2(int index, long key) {
        CallSiteCache cell = CallSiteCache.cells.get(3);
        if (cell == null) {
            try {
                cell = CallSiteCache.store(3, CallSiteCache.link(bootstrapHandle0(), MethodHandles.lookup(), "", stringDecryptType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCache.store(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable error) {
            throw CallSiteCache.rethrowUnchecked(error);
        }
    }

    /**
     * Same as decryptSite0, using cache slot 4.
     */
    private static String decryptSite3(int index, long key) {
        CallSiteCache cell = CallSiteCache.cells.get(4);
        if (cell == null) {
            try {
                cell = CallSiteCache.store(4, CallSiteCache.link(bootstrapHandle0(), MethodHandles.lookup(), "", stringDecryptType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCache.store(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable error) {
            throw CallSiteCache.rethrowUnchecked(error);
        }
    }

    /**
     * Same as decryptSite0, using cache slot 5.
     */
    private static String decryptSite4(int index, long key) {
        CallSiteCache cell = CallSiteCache.cells.get(5);
        if (cell == null) {
            try {
                cell = CallSiteCache.store(5, CallSiteCache.link(bootstrapHandle0(), MethodHandles.lookup(), "", stringDecryptType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCache.store(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable error) {
            throw CallSiteCache.rethrowUnchecked(error);
        }
    }

    /**
     * Same as decryptSite0, using cache slot 6.
     */
    private static String decryptSite5(int index, long key) {
        CallSiteCache cell = CallSiteCache.cells.get(6);
        if (cell == null) {
            try {
                cell = CallSiteCache.store(6, CallSiteCache.link(bootstrapHandle0(), MethodHandles.lookup(), "", stringDecryptType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCache.store(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable error) {
            throw CallSiteCache.rethrowUnchecked(error);
        }
    }

    /**
     * Same as decryptSite0, using cache slot 7.
     */
    private static String decryptSite6(int index, long key) {
        CallSiteCache cell = CallSiteCache.cells.get(7);
        if (cell == null) {
            try {
                cell = CallSiteCache.store(7, CallSiteCache.link(bootstrapHandle0(), MethodHandles.lookup(), "", stringDecryptType()), null);
            } catch (LinkageError error) {
                cell = CallSiteCache.store(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable error) {
            throw CallSiteCache.rethrowUnchecked(error);
        }
    }

    /**
     * An immutable cell that holds either a linked value or the LinkageError produced while making
     * it.
     */
    private static final class CallSiteCache {

        /**
         * Eight slots: one for each decryptSite method and slot 1 for the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache store(int index, Object value, LinkageError error) {
            // The cell is installed only if the slot is still empty. Reading the slot back returns
            // whichever cell won, so racing threads all use the same value or error.
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                // A stored error is rethrown on every call, so a failed link is never retried.
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and requires the result to be a CallSite
         * whose target type equals arguments[2], the requested type. Errors pass through
         * unchanged; any other throwable is wrapped in BootstrapMethodError.
         */
        static Object link(MethodHandle bootstrap, Object... arguments) {
            try {
                Object linked = bootstrap.invokeWithArguments(arguments);
                if (!(linked instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) linked).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return linked;
            } catch (Error error) {
                throw error;
            } catch (Throwable error) {
                throw new BootstrapMethodError(error);
            }
        }

        /**
         * Requires a bootstrap handle with at least two parameters, the first of type Lookup. Its
         * result is passed through an identity handle of the class in arguments[2], which converts
         * it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable error) {
                throw new BootstrapMethodError(error);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as is. Otherwise the error maps by
         * type: IllegalAccessException to IllegalAccessError, NoSuchMethodException to
         * NoSuchMethodError, NoSuchFieldException to NoSuchFieldError, and anything else to
         * IncompatibleClassChangeError.
         */
        static LinkageError toLinkageError(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(error.getMessage());
            }
            if (error instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(error.getMessage());
            }
            if (error instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(error.getMessage());
            }
            // The original cause is attached, or the reflective exception itself when it has no
            // cause.
            linkageError.initCause(error.getCause() == null ? error : error.getCause());
            return linkageError;
        }

        /**
         * The same unchecked rethrow as the outer rethrow, kept inside the nested class for its
         * own callers.
         */
        static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable error) throws T {
            throw (T) error;
        }
    }
}
