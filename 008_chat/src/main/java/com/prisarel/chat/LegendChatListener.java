/*
 * Bridges this plugin's private and public chat events to LegendChat API events, so listeners
 * written for LegendChat can see and change them. Each handler builds the matching LegendChat
 * event from the incoming one and fires it with callEvt. It then copies back cancellation and
 * message, plus format, tags and recipients for public chat. Public messages on a proxy channel
 * also fire a BungeecordChatMessageEvent when the server mode matches. Two strings the class
 * needs, its listener name and a tag-key suffix to skip, are decrypted on first use through lazily
 * linked call sites cached per slot in Cache.
 */
package com.prisarel.chat;

import br.com.valnono.legendchat.api.events.BungeecordChatMessageEvent;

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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class LegendChatListener implements MessageListener {

    @Override
    public String getName() {
        // The name is not a literal: nameSite passes a fixed index and a key built from keyC XOR
        // keyD to the linked decoder, which keeps the decoded text, so later calls skip
        // decryption.
        return nameSite(siteKey, keyC ^ keyD);
    }

    @Override
    public void onProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat nchat) {
    }

    @Override
    public void onPrivateMessage(PrivateMessageEvent event, nChat nchat) {
        // Only sender, target and message are carried over. After callEvt, the LegendChat event's
        // cancelled flag and message overwrite those of the original event, so LegendChat
        // listeners decide both.
        br.com.valnono.legendchat.api.events.PrivateMessageEvent llEvent =
                new br.com.valnono.legendchat.api.events.PrivateMessageEvent(event.getSender(), event.getTarget(), event.getMessage());
        llEvent.callEvt();
        event.setCancelled(llEvent.isCancelled());
        event.setMessage(llEvent.getMessage());
    }

    @Override
    public void onPublicMessage(PublicMessageEvent event, nChat nchat) {
        // Tags map each sender piece key to its plain text. Keys ending with the decoded suffix
        // are left out, so with pieces prefix and nameX and suffix X only prefix is passed on.
        Map<String, String> tags = new HashMap<>();
        for (Map.Entry<String, ChatMessagePiece> ent : event.getSenderPieces().entrySet()) {
            if (ent.getKey().endsWith(suffixSite(suffixIndex, keyA ^ keyB))) {
                continue;
            }
            tags.put(ent.getKey(), ent.getValue().component().text());
        }
        // A copy, so LegendChat listeners edit this set instead of the event's own collection
        // until setRecipients writes it back at the end.
        HashSet recipients = new HashSet<>(event.getRecipients());
        PublicChannel channelImpl = event.getChannel();
        // The channel goes through ChannelBridgeImpl.cachedChannel to get the channel object that
        // the LegendChat event takes.
        br.com.valnono.legendchat.api.events.ChatMessageEvent llEvent = new br.com.valnono.legendchat.api.events.ChatMessageEvent(ChannelBridgeImpl.getInstance().cachedChannel(channelImpl), event.getSender(), event.getMessage(), event.getFormat(), recipients, tags);
        llEvent.callEvt();
        event.setCancelled(llEvent.isCancelled());
        event.setMessage(llEvent.getMessage());
        event.setFormat(llEvent.getFormat());
        // The proxy event fires only when the channel is a proxy channel, proxy handling is
        // enabled and the server mode equals proxyType. It shares the same recipients set and tags
        // map. It is first given the cancellation reached so far, so its listeners can see or
        // reverse it.
        if (channelImpl.isProxyChannel() && ChannelFormatRules.isProxyEnabled() && nchat.getServerInfo().getMode() == proxyType) {
            BungeecordChatMessageEvent llpEvent = new BungeecordChatMessageEvent(event.getMessage(), event.getFormat(), recipients, tags);
            llpEvent.setCancelled(event.isCancelled());
            llpEvent.callEvt();
            event.setCancelled(llpEvent.isCancelled());
            event.setMessage(llpEvent.getMessage());
            event.setFormat(llpEvent.getFormat());
        }
        // Tags are written back after both events, so edits made in either one reach the original
        // event; the local map is cleared once copied.
        for (Map.Entry<String, String> ent : tags.entrySet()) {
            event.setTag(ent.getKey(), ent.getValue());
        }
        event.setRecipients(recipients);

        tags.clear();
    }

    /**
     * Fixed constants stored bit-reversed and restored when the class loads. keyA with keyB, and
     * keyC with keyD, are XORed into the keys passed to the string decoders.
     */
    private static long keyD = Long.reverse(4467570830351532032L);

    private static int cacheSize = Integer.reverse(1073741824);

    private static int suffixIndex = Integer.reverse(0);

    private static int siteKey = Integer.reverse(-2147483648);

    private static int proxyType = Integer.reverse(-1879048192);

    private static long keyA = Long.reverse(3767463877376983716L);

    private static long keyB = Long.reverse(4467570830351532032L);

    private static long keyC = Long.reverse(3767463877376983716L);

    /**
     * decodedStrings holds decrypted text by index and is filled lazily by a; encryptedStrings
     * holds the Base64 ciphertext for the same indices.
     */
    private static String[] decodedStrings;

    private static String[] encryptedStrings;

    /**
     * Computed from shifts at class load; it sets how many ciphertext slots initEncryptedStrings
     * can fill, which must be at least two.
     */
    private static int encryptedSize = ((0x00004000 << ~141 + 1) | (0x00004000 >>> 141)) & ~0;

    static {
        // Both arrays must exist before initEncryptedStrings writes into encryptedStrings. The
        // field initialisers above run first because they come earlier in the class.
        decodedStrings = new String[cacheSize];
        encryptedStrings = new String[encryptedSize];
        initEncryptedStrings();
    }

    // Decrypts the string at the given index once and caches it; linked by name from createCallSite.
    private static String a(int idx, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The seed is XORed with 124 and a fixed 64-bit mask; the resulting 64-bit value supplies
        // the eight DES key bytes.
        long k = (seed) ^ 124L ^ 0x672304425d960674L;
        if (decodedStrings[idx] == null) {
            Cipher ci;
            SecretKeyFactory kf;
            try {
                // The cipher and key factory are looked up only when an index is first decoded. A
                // lookup failure becomes a RuntimeException with its message from
                // CipherErrorSource.
                ci = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(CipherErrorSource.reveal("", (byte) 13, 70));
            }
            try {
                kf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(CipherErrorSource.reveal("", (byte) 13, 70));
            }
            // Splits k into eight bytes, most significant first. Shifting left by i*8 and then
            // unsigned right by 56 isolates byte i, so k = 0x0102030405060708 gives 01 02 03 04 05
            // 06 07 08.
            byte[] arr = new byte[8];
            arr[0] = (byte)(k >>> 56);
            for (int i = 1; i < 8; ++i) {
                arr[i] = (byte)(k << ((i)*8) >>> 56);
            }
            // The IV is all zero, so the result depends only on the key. The stored text is
            // Base64-decoded before doFinal and the plaintext read as UTF-8. A cipher failure
            // throws out of this method before the slot is set, so a later call tries again.
            ci.init(Cipher.DECRYPT_MODE, kf.generateSecret(new DESKeySpec(arr)), new IvParameterSpec(new byte[8]));
            decodedStrings[idx] = new String(ci.doFinal(Base64.getDecoder().decode(encryptedStrings[idx])), StandardCharsets.UTF_8);
        }
        return decodedStrings[idx];
    }

    /**
     * Set only inside initEncryptedStrings, where it seeds the key for the cipher set up there.
     */
    private static long keyE;

    private static void initEncryptedStrings() {
        try {
            keyE = 2685223732365824556L;
            // Same key derivation and byte split as in a, without the extra XOR with 124.
            long k = (keyE) ^ 0x672304425d960674L;
            Cipher ci = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory kf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] arr = new byte[8];
            arr[0] = (byte)(k >>> 56);
            for (int i = 1; i < 8; ++i) {
                arr[i] = (byte)(k << ((i)*8) >>> 56);
            }
            ci.init(Cipher.DECRYPT_MODE, kf.generateSecret(new DESKeySpec(arr)), new IvParameterSpec(new byte[8]));
            // With i fixed at 1 the loop body runs once, for y = 0, which fills slots 0 and 1 of
            // encryptedStrings.
            int i = 1;
            for (int y=0;y < i; ++y) {
                switch (y) {
                    case 0: {
                        encryptedStrings[0] = PrimaryTextSource.reveal("", (byte) 101, 70);
                        encryptedStrings[1] = DescriptorSource.decode("", (byte) 101, 67);
                        break;
                    }
                    case 1: {
                        encryptedStrings[0] = DescriptorSource.reveal("", (byte) 101, 70);
                        encryptedStrings[1] = SecondaryTextSource.decode("", (byte) 101, 67);
                        break;
                    }
                    case 2: {
                        encryptedStrings[0] = SpareTextSource.unwrap("", (byte) 101, 69);
                        break;
                    }
                    case 4: {
                        encryptedStrings[0] = ReserveTextSource.decode("", (byte) 101, 67);
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Throwable t) {
            // Any failure is rethrown as it is through uncheck, with no wrapper added here. During
            // class initialisation the JVM then reports it as an initialiser error.
            throw uncheck(t);
        }
    }

    // Event calls: BungeecordChatMessageEvent, ChatMessageEvent

    // Bootstrap that links each call site to the string decryption method.
    private static Object createCallSite(MethodHandles.Lookup callerType, String name, MethodType methodType) {
        // Bootstrap for the decoder call sites. It finds a static method of this class by a name
        // built from bytes and a descriptor from DescriptorSource, adapts it to the requested type
        // and wraps it in a MutableCallSite. Lookup failures are rethrown with the name and type
        // in the message.
        try {
            return new MutableCallSite(callerType.findStatic(
                    LegendChatListener.class,
                    new String(new byte[] { 97 }, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorSource.decode("", (byte) 0x3f, 67),
                            LegendChatListener.class.getClassLoader())).asType(methodType));
        } catch (Exception ex) {
            throw new RuntimeException(
                    LinkErrorHead.unpack("", (byte) 0x3f, 65) +
                    name +
                    LinkErrorTail.unmask("", (byte) 0x3f, 68) +
                    methodType.toString(),
                    ex);
        }
    }

    /**
     * T is inferred as an unchecked type at the call, so checked throwables pass through without a
     * throws clause. The return type only lets callers write throw uncheck(t).
     */
    private static <T extends Throwable> RuntimeException uncheck(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Each of the three slots holds one fixed result: either the linked object or the LinkageError
     * from linking. A failed link is therefore rethrown on every later use rather than retried.
     */
    private static final class Cache {
        final Object obj;
        final LinkageError err;

        Cache(Object obj, LinkageError err) {
            this.obj = obj;
            this.err = err;
        }

        static Cache put(int idx, Object obj, LinkageError err) {
            // compareAndSet from null means the first writer wins when threads link at once. Every
            // caller then reads back the stored entry, so all share one result even if each built
            // its own.
            cache.compareAndSet(idx, null, new Cache(obj, err));
            return cache.get(idx);
        }

        static final AtomicReferenceArray<Cache> cache = new AtomicReferenceArray<>(3);

        Object get() {
            if (err != null) {
                throw err;
            }
            return obj;
        }

        /**
         * Runs the bootstrap and checks that it returned a CallSite whose target type equals the
         * requested type in args[2]. Errors pass through, and anything else is wrapped in
         * BootstrapMethodError.
         */
        static Object linkMethod(MethodHandle boot, Object... args) {
            try {
                Object site = boot.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return site;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Accepts only bootstrap handles taking at least two parameters, the first a Lookup. The
         * result is cast to the class in args[2] through an identity handle, so a mismatch
         * surfaces as BootstrapMethodError.
         */
        static Object linkField(MethodHandle boot, Object... args) {
            try {
                if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(boot.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError cause is returned as it is. Otherwise access, missing-method and
         * missing-field failures map to their Error types and anything else to
         * IncompatibleClassChangeError, with the original cause attached.
         */
        static LinkageError NCDFE(ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError err = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                err = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                err = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                err = new NoSuchFieldError(ex.getMessage());
            }
            err.initCause(ex.getCause() == null ? ex : ex.getCause());
            return err;
        }

        /**
         * Same unchecked rethrow as uncheck, used by the call-site helpers.
         */
        static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * Slot 0 is linked once: bootstrapHandle supplies the bootstrap, and linkMethod runs it for
     * the type (int, long) to String. Each call then uses invokeExact on the site's current
     * target, so the argument types must match that type exactly.
     */
    private static String nameSite(int index, long key) {
        Cache cs = Cache.cache.get(0);
        if (cs == null) {
            try {
                cs = Cache.put(0, Cache.linkMethod(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                MethodType.fromMethodDescriptorString(
                                        "(IJ)" +
                                        "Ljava/lang/String;",
                                        null)),
                        null);
            } catch (LinkageError e) {
                cs = Cache.put(0, null, e);
            }
        }
        try {
            return (java.lang.String) ((CallSite) cs.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            // Any throwable from the decoder, including checked cipher exceptions, leaves here
            // unchanged.
            throw Cache.rethrow(t);
        }
    }

    /**
     * Slot 1 caches the MethodHandle used as the bootstrap. Reflective failures are turned into a
     * LinkageError by NCDFE and cached like direct LinkageErrors, so later calls rethrow that same
     * error.
     */
    private static MethodHandle bootstrapHandle() {
        Cache cs = Cache.cache.get(1);
        if (cs == null) {
            try {
                cs = Cache.put(1,
                        MethodHandles.lookup().findStatic(LegendChatListener.class, "",
                                MethodType.fromMethodDescriptorString(
                                        "(Ljava/lang/invoke/MethodHandles$Lookup;Ljava/lang/String;Ljava/lang/invoke/MethodType;)" +
                                        "Ljava/lang/Object;",
                                        null)),
                        null);
            } catch (ReflectiveOperationException e) {
                cs = Cache.put(1, null, Cache.NCDFE(e));
            } catch (LinkageError e) {
                cs = Cache.put(1, null, e);
            }
        }
        return (java.lang.invoke.MethodHandle) cs.get();
    }

    /**
     * Works like nameSite but on slot 2, so each string gets its own call site while both share
     * the bootstrap held in slot 1.
     */
    private static String suffixSite(int index, long key) {
        Cache cs = Cache.cache.get(2);
        if (cs == null) {
            try {
                cs = Cache.put(2, Cache.linkMethod(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                MethodType.fromMethodDescriptorString(
                                        "(IJ)" +
                                        "Ljava/lang/String;",
                                        null)),
                        null);
            } catch (LinkageError e) {
                cs = Cache.put(2, null, e);
            }
        }
        try {
            return (java.lang.String) ((CallSite) cs.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw Cache.rethrow(t);
        }
    }

}
