/*
 * Registers and unregisters a Bukkit plugin messaging channel for the plugin returned by
 * PluginAccess. handleEvent opens the channel in both directions for a PluginMessageListener,
 * dispatch closes it in both directions, and process is refused. The error messages are kept as
 * Base64 text, filled in by the static initializer, which a(int, long) decrypts with a key derived
 * from the caller's long and caches by index. The four ...ErrorText helpers reach a(int, long)
 * through a call site linked on first use, and the Linkage cells keep that link, or the error it
 * failed with, so each cell is linked at most once.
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

public class PluginChannelHandler
        extends AbstractPacketHandler<ChatPlugin> {
    /**
     * Each message has an index and a key split into a part and a mask, which are XORed together
     * only at the call that requests the text.
     */
    private static long nullListenerKeyPart;
    private static String[] encryptedStrings;
    private static long dispatchErrorKey;
    private static int indexMask;
    private static int listenerTypeIndex;
    private static String[] decryptedStrings;
    private static long listenerTypeKeyPart;
    private static long channelTypeKeyPart;
    private static int channelTypeIndex;
    private static long stringSeed;
    private static long listenerTypeKeyMask;
    private static int dispatchErrorIndex;
    private static int encryptedCount;
    private static long channelTypeKeyMask;
    private static long nullListenerKeyMask;
    private static int decryptedCount;
    private static int nullListenerIndex = 0;

    static {
        // Long.reverse mirrors the bit order, so the literal is not the stored value; for example
        // Long.reverse(1L) is Long.MIN_VALUE.
        nullListenerKeyPart = Long.reverse(1601960843904128246L);
        nullListenerKeyMask = Long.reverse(-1297036692682702848L);
        listenerTypeIndex = 1;
        listenerTypeKeyPart = Long.reverse(1601960843904128246L);
        listenerTypeKeyMask = Long.reverse(-1297036692682702848L);
        channelTypeIndex = 2;
        channelTypeKeyPart = Long.reverse(1601960843904128246L);
        channelTypeKeyMask = Long.reverse(-1297036692682702848L);
        dispatchErrorIndex = 3;
        // An all-ones mask leaves any index unchanged under &, so 3 & -1 = 3 and dispatch asks for
        // entry 3.
        indexMask = -1;
        dispatchErrorKey = Long.reverse(-559766977233709834L);
        // Both tables hold four entries, and decryptedStrings starts all null, which a(int, long)
        // reads as not yet decrypted.
        decryptedCount = 4;
        encryptedCount = 4;
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        // Must run after both arrays are allocated, because it writes into encryptedStrings.
        loadEncryptedStrings();
    }

    public PluginChannelHandler(ChatPlugin bootstrap) {
        super(bootstrap);
    }

    // Fills the table of encrypted strings that a(int, long) decrypts on demand.
    private static void loadEncryptedStrings() {
        try {
            stringSeed = 8010143583920381032L;
            long key = stringSeed ^ 0xb1caea5a76de6c86L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            // Splits the long into 8 key bytes, most significant first: byte n keeps bits 63-8n
            // down to 56-8n, so 0x0102030405060708L gives 01, 02, ..., 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int n = 1; n < 8; n++) {
                keyBytes[n] = (byte) (key << n * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int passes = 1;
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0:
                        encryptedStrings[0] = AltEncodedFirstEntry.decode("", (byte) 59, 70);
                        encryptedStrings[1] = AltEncodedFirstEntry.decode("", (byte) 59, 68);
                        encryptedStrings[2] = LiteralDecoder.decode("", (byte) 59, 68);
                        encryptedStrings[3] = ConstantDecoder.decode("", (byte) 59, 70);
                        break;
                    case 1:
                        encryptedStrings[0] = SymbolDecoder.decode("", (byte) 59, 70);
                        encryptedStrings[1] = TokenDecoder.decode("", (byte) 59, 70);
                        encryptedStrings[2] = ConstantDecoder.decode("", (byte) 59, 70);
                        encryptedStrings[3] = LabelDecoder.decode("", (byte) 59, 68);
                        break;
                    case 2:
                        encryptedStrings[0] = PhraseDecoder.decode("", (byte) 59, 65);
                        break;
                    case 4:
                        encryptedStrings[0] = WordDecoder.decode("", (byte) 59, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Any failure, checked or not, is rethrown unchanged and so aborts class
            // initialization.
            throw rethrow(thrown);
        }
    }

    @Override
    public void process(Object parameter) {
        // This handler does not support processing a parameter, so every call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public void dispatch(Object object) {
        // Only a channel name is accepted, and anything else, including null, is rejected with the
        // message at index 3.
        if (!(object instanceof String)) {
            throw new IllegalArgumentException(dispatchErrorText(dispatchErrorIndex & indexMask, dispatchErrorKey));
        }

        String channel = ((String)object);
        // The plugin comes from PluginAccess, not from the bootstrap given to the constructor, so
        // both unregister calls act on that plugin's registrations.
        Plugin plugin = PluginAccess.getPlugin();
        Messenger messenger = plugin.getServer().getMessenger();

        messenger.unregisterIncomingPluginChannel(plugin, channel);
        messenger.unregisterOutgoingPluginChannel(plugin, channel);
    }

    // Bootstrap that links a call site to the static method a(int, long).
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(PluginChannelHandler.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(LinkageTextDecoder.decodeDescriptor("", (byte) 116, 65),
                            PluginChannelHandler.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(LinkageTextDecoder.decodeMessage("", (byte) 116, 69) + name
                    + BootstrapErrorDecoder.decode("", (byte) 116, 70)
                    + type.toString(), e);
        }
    }

    // Decrypts the string at the given index once and caches it.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with 0x77 and with the loader's constant before use, so the
        // long each caller passes is not the key the cipher receives.
        long derived = key ^ 0x77L ^ 0xb1caea5a76de6c86L;
        // An index is decrypted only on its first request, and later calls return the cached
        // String; two concurrent first calls may both decrypt, but they store the same text.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A missing cipher or key factory is reported as an unchecked RuntimeException
                // rather than as one of the declared checked exceptions.
                throw new RuntimeException(CipherErrorDecoder.decode("", (byte) 77, 67));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (derived >>> 56);
            for (int n = 1; n < 8; n++) {
                keyBytes[n] = (byte) (derived << n * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored entry is Base64, so it is decoded, then decrypted, then read as UTF-8.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    @Override
    public void handleEvent(Object object, Object handler) {
        // The checks run in the order null handler, listener type, channel type, so a null handler
        // is reported before a bad channel.
        if (handler == null) {
            throw new IllegalArgumentException(nullListenerErrorText(nullListenerIndex,
                    nullListenerKeyPart ^ nullListenerKeyMask));
        }

        if (!(handler instanceof PluginMessageListener)) {
            // The message ends with the handler's canonical class name, which getCanonicalName
            // gives as null for anonymous or local classes.
            throw new IllegalArgumentException(listenerTypeErrorText(listenerTypeIndex,
                    listenerTypeKeyPart ^ listenerTypeKeyMask) + handler.getClass().getCanonicalName());
        }

        if (!(object instanceof String)) {
            throw new IllegalArgumentException(channelTypeErrorText(channelTypeIndex,
                    channelTypeKeyPart ^ channelTypeKeyMask));
        }

        String channel = ((String)object);
        Plugin plugin = PluginAccess.getPlugin();
        Messenger messenger = plugin.getServer().getMessenger();

        // Each direction is registered only if absent, so calling again for the same channel keeps
        // the existing registration and its first listener.
        if (!messenger.isOutgoingChannelRegistered(plugin, channel)) {
            messenger.registerOutgoingPluginChannel(plugin, channel);
        }

        if (!messenger.isIncomingChannelRegistered(plugin, channel)) {
            messenger.registerIncomingPluginChannel(plugin, channel, ((PluginMessageListener) handler));
        }
    }

    /**
     * Throws the given Throwable without wrapping it; the unchecked generic cast lets checked
     * exceptions through without a throws clause, and the RuntimeException return type only lets
     * callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String dispatchErrorText(int index, long key) {
        // Cell 0 caches the call site. On first use it is linked through the bootstrap handle with
        // decoderType, and a LinkageError is stored so that every later call rethrows the same
        // error.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the target type to be exactly (int, long)String, which
            // Linkage.site checked while linking.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the bootstrap handle shared by all four ...ErrorText helpers; a failed
        // reflective lookup is turned into a LinkageError and kept.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(PluginChannelHandler.class, "", bootstrapType()),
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
        // (Lookup, String, MethodType)Object, the signature of c.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decoderType() {
        // (int, long)String, the signature of a(int, long) and of every call site linked here.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String nullListenerErrorText(int index, long key) {
        // Same lazy linking as dispatchErrorText, kept in cell 2.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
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

    private static String listenerTypeErrorText(int index, long key) {
        // Same lazy linking, kept in cell 3.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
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

    private static String channelTypeErrorText(int index, long key) {
        // Same lazy linking, kept in cell 4.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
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

    // Remembers, per cell, either the linked value or the error the linking ended in.
    private static final class Linkage {
        /**
         * Five cells: 0, 2, 3 and 4 hold the call sites of the error-text helpers, and 1 holds the
         * bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores only into an empty cell, so when two threads link at once the first
         * result wins and both callers get that stored Linkage.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A failed link is replayed by throwing the same LinkageError instance again.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // Invokes the bootstrap with (lookup, name, type); the result must be a CallSite
                // whose target type equals the requested type in arguments[2].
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
                // Rejects a bootstrap with fewer than two parameters or without a Lookup first,
                // then passes its result through an identity handle for the class in arguments[2],
                // which casts it to that type.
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

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as is. Otherwise the kind of exception picks the
            // matching error, with IncompatibleClassChangeError as the default, and the original
            // cause, or the exception itself, is attached.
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
         * The same unchecked rethrow as the outer rethrow, used by the helpers to pass on whatever
         * the linked target threw.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
