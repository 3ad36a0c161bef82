/*
 * Registers and unregisters Bukkit plugin messaging channels for the host plugin, and builds its
 * error texts from an encrypted table. deliver takes a channel name and a PluginMessageListener
 * and registers each direction of the channel only if it is not yet registered. onConnect takes a
 * channel name and unregisters both directions, and onDisconnect is not supported. Wrong argument
 * types raise IllegalArgumentException with text from message(), which decrypts a table entry on
 * first use and caches it.
 */
package com.prisarel.chat;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.PluginMessageListener;

public class ChannelRegistrar2 extends AbstractChatHandler<PluginHost> {
    /**
     * Each key pairs with the index of the same prefix, and message() passes both to decrypt() to
     * pick and unlock one error text.
     */
    private static long listenerTypeKey;
    private static long channelArgumentKey;
    private static long nullListenerKey;
    private static long channelTypeKeyMask;
    /**
     * Holds Base64 text written by loadEncryptedStrings and read by decrypt().
     */
    private static String[] encryptedStrings;
    private static int channelArgumentIndex;
    private static long channelTypeKey;
    private static int listenerTypeIndex;
    private static int channelTypeIndex;
    private static long keySeed;
    private static int decryptedCount;
    /**
     * Cache of decrypted texts, where a null slot means that entry has not been decrypted yet.
     */
    private static String[] decryptedStrings;
    private static int indexMask;
    private static int encryptedCount;
    /**
     * This initializer runs before the static block because it comes earlier in the class.
     */
    private static int nullListenerIndex = Integer.reverse(0);

    static {
        // Rotating all-one bits still gives -1, so masking an index with indexMask keeps every
        // bit.
        indexMask = (-1 >>> 248 | -1 << -248) & ~0;
        nullListenerKey = Long.reverse(518292709127808487L);
        listenerTypeIndex = Integer.reverse(Integer.MIN_VALUE);
        listenerTypeKey = Long.reverse(518292709127808487L);
        // The form (x >>> n | x << -n) rotates x right by n mod 32 bits.
        channelTypeIndex = (262144 >>> 113 | 262144 << -113) & ~0;
        channelTypeKey = Long.reverse(3400596470644925927L);
        channelTypeKeyMask = Long.reverse(2882303761517117440L);
        // ~50 + 1 equals -50, so this is the same right rotation form as above.
        channelArgumentIndex = (786432 >>> 50 | 786432 << ~50 + 1) & ~0;
        channelArgumentKey = Long.reverse(518292709127808487L);
        decryptedCount = Integer.reverse(536870912);
        encryptedCount = Integer.reverse(536870912);
        // Both tables must exist before loadEncryptedStrings writes into them, so allocation comes
        // first.
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        loadEncryptedStrings();
    }

    public ChannelRegistrar2(PluginHost plugin) {
        super(plugin);
    }

    @Override
    public void onConnect(Object obj) {
        if (obj instanceof String) {
            String ch = (String) obj;
            Plugin bukkitPlugin = plugin.getLoader();
            Messenger messenger = bukkitPlugin.getServer().getMessenger();
            
            // Both directions are removed for the Plugin returned by getLoader, the same owner
            // deliver registers them under.
            messenger.unregisterIncomingPluginChannel(bukkitPlugin, ch);
            messenger.unregisterOutgoingPluginChannel(bukkitPlugin, ch);
        } else {
            // Any non-String channel argument is rejected here.
            throw new IllegalArgumentException(message(channelArgumentIndex, channelArgumentKey));
        }
    }

    @Override
    public void onDisconnect(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void deliver(Object obj0, Object obj1) {
        // The null test comes first so the getClass() call in the final branch always has an
        // object.
        if (obj1 == null) {
            throw new IllegalArgumentException(message(nullListenerIndex & indexMask, nullListenerKey));
        } else if (obj1 instanceof PluginMessageListener) {
            if (obj0 instanceof String) {
                String ch = (String) obj0;
                Plugin bukkitPlugin = plugin.getLoader();
                Messenger messenger = bukkitPlugin.getServer().getMessenger();

                // Each direction is checked on its own, so a channel already registered for
                // incoming traffic still gets its outgoing side, and a repeated call registers
                // nothing again.
                if (!messenger.isOutgoingChannelRegistered(bukkitPlugin, ch)) {
                    messenger.registerOutgoingPluginChannel(bukkitPlugin, ch);
                }
                if (!messenger.isIncomingChannelRegistered(bukkitPlugin, ch)) {
                    messenger.registerIncomingPluginChannel(bukkitPlugin, ch, (PluginMessageListener) obj1);
                }
            } else {
                throw new IllegalArgumentException(message(channelTypeIndex, channelTypeKey ^ channelTypeKeyMask));
            }
        } else {
            // The rejected listener's canonical class name is appended; for classes without one,
            // concatenation adds the text "null".
            throw new IllegalArgumentException(message(listenerTypeIndex, listenerTypeKey)
                    + obj1.getClass().getCanonicalName());
        }
    }

    // Fills the table of encoded messages that decrypt() resolves later.
    private static void loadEncryptedStrings() {
        try {
            keySeed = -1754366972371759884L;
            // The table key is a fixed seed XORed with the same constant that decrypt() also folds
            // into its keys.
            long key = keySeed ^ 0x5278bc8a7f1d7298L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // The long is split most significant byte first, so 0x0102030405060708L becomes the
            // bytes 01, 02, 03, 04, 05, 06, 07, 08.
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int index = 1; index < 8; index++) {
                keyBytes[index] = (byte) (int) (key << index * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int step = 0; step < count; step++) {
                switch (step) {
                    case 0:
                        // Step 0 stores one entry for each of the four error texts, in slots 0 to
                        // 3.
                        encryptedStrings[0] = NullListenerMessage.decode("",
                                (byte) 47, 68);
                        encryptedStrings[1] = ListenerTypeMessage.decode("",
                                (byte) 47, 70);
                        encryptedStrings[2] = ChannelTypeMessage.decode("",
                                (byte) 47, 67);
                        encryptedStrings[3] = ChannelArgumentMessage.decode("",
                                (byte) 47, 67);
                        break;
                    case 1:
                        encryptedStrings[0] = RegistrationTextDecoder.decode("",
                                (byte) 47, 66);
                        encryptedStrings[1] = ChannelTextDecoder.decode("",
                                (byte) 47, 70);
                        encryptedStrings[2] = MessengerTextDecoder.decode("",
                                (byte) 47, 69);
                        encryptedStrings[3] = ChannelTextDecoder.decodeAlternate("",
                                (byte) 47, 65);
                        break;
                    case 2:
                        encryptedStrings[0] = PluginTextDecoder.decode("",
                                (byte) 47, 66);
                        break;
                    case 4:
                        encryptedStrings[0] = ChannelTextDecoder.decode("",
                                (byte) 47, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable undeclared) {
            // Any failure during class setup is thrown on without being wrapped.
            throw rethrow(undeclared);
        }
    }

    // Decrypts and caches the message at the given index.
    private static String decrypt(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The derived key only matters on the first call for an index; after that the cached text
        // is returned whatever key is passed.
        long derivedKey = key ^ 0x14L ^ 0x5278bc8a7f1d7298L;
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A failure to obtain the cipher or key factory becomes an unchecked exception
                // with its own message.
                throw new RuntimeException(CipherFailureMessage.decode("",
                        (byte) 11, 66));
            }
            byte[] keyBytes = new byte[8];
            // Same most-significant-first byte split as in loadEncryptedStrings.
            keyBytes[0] = (byte) (int) (derivedKey >>> 56);
            for (int position = 1; position < 8; position++) {
                keyBytes[position] = (byte) (int) (derivedKey << position * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64-decoded, decrypted, and the resulting bytes are read as
            // UTF-8 before being cached.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    private static String message(int index, long key) {
        try {
            // Wrapping decrypt() lets callers use the text inside a throw expression without
            // declaring its checked exceptions.
            return decrypt(index, key);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Because T is erased, the cast does nothing at run time, so any Throwable, checked or not, is
     * thrown as is. The RuntimeException return type lets callers write throw rethrow(x) so the
     * compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
