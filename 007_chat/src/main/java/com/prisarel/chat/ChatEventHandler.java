/*
 * Bridges nChat message events into Legendchat events and copies the listeners' results back. For
 * a public message it gathers the sender's pieces as tags and fires a Legendchat chat event. On
 * proxy channels, when the server type matches, it also fires a Bungeecord chat event, then writes
 * cancel state, message, format, tags and recipients back. Text constants such as the listener
 * name are kept as Base64 ciphertext and decrypted on first use through method-handle call sites,
 * which are linked lazily into a three-slot cache, with the plain text then kept in
 * decryptedCache.
 */
package com.prisarel.chat;

import br.com.valnono.legendchat.api.events.BungeecordChatMessageEvent;
import br.com.valnono.legendchat.api.events.ChatMessageEvent;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;
import com.prisarel.chat.channel.PublicChannel;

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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChatEventHandler implements MessageListener {

    /**
     * XORed with suffixKeyA to form the key for the tag-suffix string; both halves use the same
     * literals as nameKeyA and nameKeyB, so both strings are decrypted with one key.
     */
    private static long suffixKeyB;
    /**
     * Server type id compared in onPublicMessage; the Bungeecord event is fired only when the
     * running server reports this id.
     */
    private static int proxyChannelId;
    private static long cipherKey;
    private static long suffixKeyA;
    private static int stringCount;
    private static long nameKeyB;
    private static int cacheSize;
    /**
     * Base64 ciphertext per index, filled by initCipherKeys; indexes line up with decryptedCache.
     */
    private static String[] encryptedStrings;
    /**
     * Integer.reverse(0) is 0, so the tag suffix is entry 0.
     */
    private static int suffixIndex = Integer.reverse(0);
    private static long nameKeyA;
    /**
     * Plain text per index; a null slot means that entry has not been decrypted yet.
     */
    private static String[] decryptedCache;
    private static int nameIndex;

    /**
     * Links the same way as decryptLinked but keeps its call site in cell 2 rather than cell 0;
     * both sites end up bound to the same decrypting target.
     */
    private static String decryptLinkedAlt(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            // invokeExact needs the target to be exactly (int, long)String; site has already
            // checked that the target type equals decryptType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // pass rethrows any Throwable unchanged, including checked exceptions from the cipher,
            // without wrapping it.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    static {
        // Each stored literal is bit-reversed back; for example nameIndex becomes 1, and both
        // array sizes become 2 because reversing bit 30 gives bit 1.
        suffixKeyA = Long.reverse(4825383380590614545L);
        suffixKeyB = Long.reverse(-4899916394579099648L);
        proxyChannelId = Integer.reverse(-1879048192);
        nameIndex = Integer.reverse(Integer.MIN_VALUE);
        nameKeyA = Long.reverse(4825383380590614545L);
        nameKeyB = Long.reverse(-4899916394579099648L);
        cacheSize = Integer.reverse(1073741824);
        stringCount = Integer.reverse(1073741824);
        // Both arrays must exist before initCipherKeys runs, since it writes encryptedStrings[0]
        // and [1], the only two slots.
        decryptedCache = new String[cacheSize];
        encryptedStrings = new String[stringCount];
        initCipherKeys();
    }

    @Override
    public String getName() {
        // nameKeyA ^ nameKeyB is the key handed to the decrypting target, which mixes in further
        // constants before building the DES key.
        return decryptLinkedAlt(nameIndex, nameKeyA ^ nameKeyB);
    }

    @Override
    public void onPrivateMessage(PrivateMessageEvent event, nChat nchat) {
        // Fires a Legendchat private message event, then copies its cancel flag and its possibly
        // edited message back onto the nChat event.
        br.com.valnono.legendchat.api.events.PrivateMessageEvent legendEvent = new br.com.valnono.legendchat.api.events.PrivateMessageEvent(event.getSender(), event.getTarget(), event.getMessage());
        legendEvent.callEvt();
        event.setCancelled(legendEvent.isCancelled());
        event.setMessage(legendEvent.getMessage());
    }

    @Override
    public void onProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat nchat) {
    }

    @Override
    public void onPublicMessage(PublicMessageEvent event, nChat nchat) {
        Map<String, String> tags = new HashMap<>();
        // Each sender piece becomes a tag mapping its key to its component text, except pieces
        // whose key ends with the decrypted suffix string.
        for (Map.Entry<String, EditableMessagePiece> entry : event.getSenderPieces().entrySet()) {
            // This runs once per piece, but after the first call the text is served from
            // decryptedCache.
            if (!entry.getKey().endsWith(decryptLinked(suffixIndex, suffixKeyA ^ suffixKeyB))) {
                tags.put(entry.getKey(), entry.getValue().component().text());
            }
        }

        // The same recipient set is handed to both events and later set on the nChat event, so
        // whatever the events do to it is what the nChat event ends up with.
        Set recipients = new HashSet<>(event.getRecipients());
        PublicChannel pc = event.getChannel();
        // The bridge singleton supplies the Legendchat channel matching this nChat channel.
        ChatMessageEvent cme = new ChatMessageEvent(ChatLCBridge.getInstance().cachedChannel(pc), event.getSender(), event.getMessage(), event.getFormat(), recipients, tags);
        cme.callEvt();

        event.setCancelled(cme.isCancelled());
        event.setMessage(cme.getMessage());
        event.setFormat(cme.getFormat());

        // All three conditions must hold. If the server type id differs from proxyChannelId, the
        // message keeps only the Legendchat result.
        if (pc.isProxyChannel() && ChannelRules.isProxyEnabled()) {
            if (nchat.getServerType().getId() == proxyChannelId) {
                BungeecordChatMessageEvent bcme = new BungeecordChatMessageEvent(event.getMessage(), event.getFormat(), recipients, tags);
                // Seeded with the cancel state from the Legendchat step, so a message cancelled
                // there reaches Bungeecord listeners already cancelled.
                bcme.setCancelled(event.isCancelled());
                bcme.callEvt();

                event.setCancelled(bcme.isCancelled());
                event.setMessage(bcme.getMessage());
                event.setFormat(bcme.getFormat());
            }
        }

        // Tags are written back only after both events have run, so their final contents become
        // the event's tags.
        for (Map.Entry<String, String> entry : tags.entrySet()) {
            event.setTag(entry.getKey(), entry.getValue());
        }

        event.setRecipients(recipients);
        tags.clear();
    }

    // Resolves an encrypted string constant through a lazily linked call site
    private static String decryptLinked(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Builds a cipher with the same key derivation used for decryption, then fills
     * encryptedStrings. With count at 1 the loop runs once and takes case 0, which fills both
     * slots.
     */
    private static void initCipherKeys() {
        try {
            cipherKey = -8639394445505269950L;
            // XOR with the mask gives the DES key source; the decrypting target computes key ^ 61
            // ^ the same mask.
            long k = cipherKey ^ 0x2c7df2f400006510L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, 83}, StandardCharsets.UTF_8));
            // DES key taken from the eight bytes of the long, high byte first
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (k >>> 56);
            for (int j = 1; j < 8; j++) {
                // Shifting left by j*8 drops the upper j bytes, and >>> 56 keeps the next one. For
                // example, j = 1 yields the second-highest byte.
                keyBytes[j] = (byte) (k << j * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            int count = 1;
            for (int i = 0; i < count; i++) {
                switch (i) {
                    case 0:
                        // Each decode helper turns its text and two numeric arguments into Base64
                        // ciphertext for later decryption.
                        encryptedStrings[0] = StringDecoder28.decode("\u01b1\u01b7\u01ad\u01b0\u01ce\u01a7\u01a0\u01b6\u01a8\u01c8\u01a5\u01ca\u01c0\u01bb\u01df\u01e9\u01a8\u01b3\u01d1\u01c7\u01e9\u01bf\u01bc\u01bd", (byte) 117, 65);

                        encryptedStrings[1] = StringDecoder07.decode("\u0563\u0579\u056a\u0588\u057e\u0550\u0594\u056d\u0572\u0581\u0587\u0594\u0582\u0568\u058c\u0555\u0598\u059f\u056b\u0598\u057e\u05a0\u0567\u0568", (byte) 117, 68);
                        break;
                    case 1:
                        encryptedStrings[0] = StringDecoder12.decode("\u01b1\u01b7\u01ad\u01b0\u01ce\u01a7\u01a0\u01b6\u01a8\u01c8\u01a6\u01ea\u01b9\u01eb\u01ca\u01c4\u01af\u01f2\u01ae\u01e4\u01e2\u01f5\u01bc\u01bd", (byte) 117, 65);

                        encryptedStrings[1] = StringDecoderM.decode("\u01b8\u01ce\u01bf\u01dd\u01d3\u01a5\u01e9\u01c2\u01c7\u01d6\u01dc\u01eb\u01bf\u01a9\u01cf\u01e0\u01c4\u01e1\u01d4\u01e4\u01d0\u01bf\u01bc\u01bd", (byte) 117, 66);
                        break;
                    case 2:
                        encryptedStrings[0] = FormatStringDecryptor.decryptText("\u0560\u0581\u05ad\u05a5\u058f\u0565\u05a3\u0570\u059e\u05a3\u056e\u0586\u0592\u0571\u05ab\u058d\u0589\u0579\u0594\u05a8\u05b3\u0597\u0584\u0585", (byte) 117, 70);
                        break;
                    case 4:
                        encryptedStrings[0] = ErrorTextDecoder.decode("\u056e\u0556\u0557\u055d\u055d\u0549\u0565\u058a\u054e\u058c\u054e\u055c", (byte) 117, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unwrapped, so a cipher failure aborts class
            // initialisation with its own type.
            throw rethrow(thrown);
        }
    }

    // Decrypts and caches the string at the given index; found by name from c(...)
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is mixed with 61 and the shared mask; getName and onPublicMessage both
        // pass the XOR of the same two halves.
        long k = key ^ 61L ^ 0x2c7df2f400006510L;
        // A cached value skips all cipher setup; only a null slot triggers decryption.
        if (decryptedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, 83}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A missing cipher or key factory surfaces as an unchecked RuntimeException with a
                // decoded message.
                throw new RuntimeException(MethodTypeDecoder.decode("\u0146\u0153\u0152\u0115\u0155\u0151\u014c\u0155\u0160\u014f\u011c\u0151\u0157\u0151\u0165\u0121\u04b2\u04a9\u04b5\u0491\u04a0\u04c1\u04b7\u04be\u04ac\u04c4\u04c5\u04c7\u04b1\u04c2", (byte) 50, 65));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (k >>> 56);
            for (int j = 1; j < 8; j++) {
                keyBytes[j] = (byte) (k << j * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored text, decrypts it and reads the bytes as UTF-8; an index
            // of 2 or more is out of range for both arrays.
            decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedCache[index];
    }

    /**
     * The unchecked cast lets a checked Throwable escape a method that declares none.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Bootstrap for the string call sites, binding them to a(int, long); found by name from bootstrapHandle()
    private static Object c(MethodHandles.Lookup lkp, String ref, MethodType type) {
        try {
            // Looks up a static method of this class by name and descriptor, and asType adapts it
            // to the requested type before it is wrapped in a MutableCallSite.
            MethodHandle impl = lkp.findStatic(ChatEventHandler.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(FormatStringDecryptor.decryptDescriptor("\u0111\u0133\u0135\u0115\u0139\u0158\u0150\u0166\u0152\u0121\u015f\u0155\u0163\u015d\u0126\u014b\u016d\u016c\u0164\u016a\u0164\u0139", (byte) 53, 66), ChatEventHandler.class.getClassLoader()));
            return new MutableCallSite(impl.asType(type));
        } catch (Exception e) {
            // The message names the requested ref and type to show which link failed.
            throw new RuntimeException(ConfigStrings.decode("\u014c\u0159\u0158\u011b\u015b\u0157\u0152\u015b\u0166\u0155\u0122\u0157\u015d\u0157\u016b\u0127\u04b8\u04af\u04bb\u0497\u04a6\u04c7\u04bd\u04c4\u04b2\u04ca\u04cb\u04cd\u04b7\u04c8\u0141", (byte) 53, 66) + ref + CommandStringDecryptor.decode("\u052b", (byte) 53, 70) + type.toString(), e);
        }
    }

    private static final class CallSiteLinkage {
        /**
         * Cell 0 holds decryptLinked's call site, cell 1 the bootstrap handle and cell 2
         * decryptLinkedAlt's call site.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;
        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets the first stored result win; a thread that loses the race returns the
         * winner's entry. Failures are stored too, so a failed link keeps rethrowing the same
         * error.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments are the lookup, name and type, so arguments[2] is the requested MethodType.
         * Errors pass through; any other throwable is wrapped in BootstrapMethodError.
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

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Requires at least two parameters with a Lookup first; the identity handle then
                // converts the bootstrap result to the class in arguments[2].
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
         * Maps a reflective exception to the matching LinkageError subtype, or returns the cause
         * directly when it already is one.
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
            // Keeps the deepest available cause so the original failure stays visible.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Resolves the bootstrap method once into cell 1; reflective failures are turned into
     * LinkageErrors so get rethrows them consistently.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChatEventHandler.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * (int, long)String matches the decrypting target's parameters and the invokeExact calls
     * above.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }
}
