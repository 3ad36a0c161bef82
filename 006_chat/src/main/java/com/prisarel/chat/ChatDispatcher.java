/*
 * Routes chat messages to separate handlers for virtual channel broadcasts, local public chat,
 * local private chat, and public and private messages relayed through the proxy. Each send method
 * may first run a permission check, then builds the matching event and a SectionTimer seeded with
 * the event's start time, hands both to its handler, and reports the dispatch to ChatNotifier. Any
 * Throwable along the way is caught and written to DebugLog with a message prefix, so callers
 * never see an exception. Those prefixes come from the linkedDecrypt helpers. Each helper links
 * and caches a call site on first use, then invokes it to decrypt and cache one of eleven literals
 * prepared by the static initializer.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPublicMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;
import com.prisarel.chat.api.events.VirtualMessageEvent;
import com.prisarel.chat.api.events.internal.MessageEvent;
import com.prisarel.chat.channel.PrivateChannel;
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
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

public class ChatDispatcher {
    /**
     * Used by sendProxyTell, sendProxyTellWithFormats and sendProxyPrivate. It both checks
     * permission and dispatches ProxyPrivateMessageEvent.
     */
    private final PrivateMessageHandler proxyPrivateHandler;
    private final PublicMessageListener proxyPublicHandler;
    private final PublicMessageHandler publicHandler;
    private final PrivateMessageHandler2 privateHandler;
    /**
     * Used only by sendVirtualChat, which has no Player and so runs no permission check.
     */
    private final ChannelMessageDispatcher virtualHandler;

    /**
     * Sends a message under a plain sender name rather than a Player, so there is no online check.
     * A null onCancelled is passed unchanged to the dispatcher.
     */
    public void sendVirtualChat(PublicChannel channel, String message, String sender, boolean ignoreSpy, @Nullable Consumer<VirtualMessageEvent> onCancelled) {
        VirtualMessageEvent event = new VirtualMessageEvent(channel, message, sender, ignoreSpy);
        SectionTimer timer = new SectionTimer(3, event.start);
        try {
            virtualHandler.dispatch(event, timer, onCancelled);
            ChatNotifier.logEventDispatch(sender, channel.getName(), (MessageEvent) event, timer);
        } catch (Throwable t) {
            // The log prefix is literal slot 0. Its key is the XOR of the two static fields, and
            // the event's string form is appended.
            DebugLog.error(linkedDecrypt3(0, virtualErrorKey ^ virtualErrorKeyMask) + event, t);
        }
    }

    /**
     * When checkAllowed is false, the message is dispatched without consulting canSend. Tags and
     * onCancelled may both be null.
     */
    public void sendPublicChat(PublicChannel channel, Player player, MoneyCharge channelHolder, String message, @Nullable String tags, @Nullable Consumer<PublicMessageEvent> onCancelled, boolean checkAllowed) {
        // An offline sender ends the call before any check, event, timer or log entry is made.
        if (!player.isOnline()) {
            return;
        }

        // The check has its own try, so a failing check logs the player's name and aborts the call
        // instead of dispatching.
        try {
            if (checkAllowed && !this.publicHandler.canSend(channel, player, channelHolder)) {
                return;
            }
        } catch (Throwable t) {
            DebugLog.error(linkedDecrypt1(1, publicCheckErrorKey ^ publicCheckErrorKeyMask) + player.getName(), t);
            return;
        }

        PublicMessageEvent event = new PublicMessageEvent(channel, player, message);
        SectionTimer timer = new SectionTimer(8, event.start);
        try {
            // Tags are applied to the event before dispatch so the handler sees them. Null tags
            // leave the event as built.
            if (tags != null) {
                ChatTagDecoder.applyTags(event, tags);
            }
            this.publicHandler.dispatch(event, timer, onCancelled);
            ChatNotifier.logEventDispatch(player.getName(), channel.getName(), (MessageEvent) event, timer);
        } catch (Throwable t) {
            DebugLog.error(linkedDecrypt2(2, publicErrorKey ^ publicErrorKeyMask) + event, t);
        }
    }

    /**
     * This form has no cancel callback and always enforces the canSend check.
     */
    public void sendPublicChatDefault(PublicChannel channel, Player player, MoneyCharge channelHolder, String message, @Nullable String tags) {
        sendPublicChat(channel, player, channelHolder, message, tags, null, true);
    }

    /**
     * A public message from another server: there is no Player and no permission check. The sender
     * is identified by UUID, name, display name and server name.
     */
    public void sendProxyPublic(PublicChannel channel, UUID sender, String senderName, String senderDisplay, String senderServerName, boolean ignoreSpy, Consumer<ProxyPublicMessageEvent> beforeDispatch) {
        ProxyPublicMessageEvent event = new ProxyPublicMessageEvent(channel, sender, senderName, senderDisplay, senderServerName, ignoreSpy);
        SectionTimer timer = new SectionTimer(6, event.start);
        try {
            // beforeDispatch runs inside the try. If it throws, or is null and raises
            // NullPointerException, the error is logged and the handler is never called.
            beforeDispatch.accept(event);
            this.proxyPublicHandler.dispatch(event, timer);
            ChatNotifier.logEventDispatch(senderName, channel.getName(), (MessageEvent) event, timer);
        } catch (Throwable t) {
            DebugLog.error(linkedDecrypt7(6, proxyPublicErrorKey) + event, t);
        }
    }

    /**
     * Only the sender's online state is checked here. Whether the message may be sent at all is
     * left to privateHandler.canMessage.
     */
    public void sendPrivateChat(PrivateChannel origin, PrivateChannel receiver, Player from, Player to, String message) {
        if (!from.isOnline()) {
            return;
        }

        try {
            if (!privateHandler.canMessage(origin, from, to)) {
                return;
            }
        } catch (Throwable t) {
            DebugLog.error(linkedDecrypt8(3, privateCheckErrorKey) + from.getName(), t);
            return;
        }

        PrivateMessageEvent event = new PrivateMessageEvent(origin, receiver, from, to, message);
        SectionTimer timer = new SectionTimer(6, event.start);
        try {
            privateHandler.onPrivateMessage(event, timer);
            // The log channel label is the origin channel name, then literal slot 4, then the
            // receiver channel name.
            ChatNotifier.logEventDispatch(from.getName(), origin.getName() + linkedDecrypt9(4, separatorKey) + receiver.getName(), (MessageEvent) event, timer);
        } catch (Throwable t) {
            DebugLog.error(linkedDecrypt10(5, privateErrorKey) + event, t);
        }
    }

    /**
     * Package-private variant that takes its three formats from getProxyTellFormats for the given
     * origin and crossType. It runs no permission check.
     */
    void sendProxyTell(PrivateChannel origin, UUID senderUUID, UUID receiverUUID, String sender, String receiver, String senderDisplayName, String receiverDisplayName, int crossType) {
        ProxyPrivateMessageEvent event = new ProxyPrivateMessageEvent(origin, senderUUID, receiverUUID, sender, receiver, senderDisplayName, receiverDisplayName, crossType, ProxyPrivateMessageEvent.getProxyTellFormats(origin, crossType));
        SectionTimer timer = new SectionTimer(6, event.start);
        try {
            proxyPrivateHandler.dispatch(event, timer);
            ChatNotifier.logEventDispatch(sender, origin.getName(), (MessageEvent) event, timer);
        } catch (Throwable t) {
            DebugLog.error(linkedDecrypt0(9, proxyTellErrorKey) + event, t);
        }
    }

    public void sendProxyTellWithFormats(PrivateChannel origin, UUID senderUUID, UUID receiverUUID, String sender, String receiver, String senderDisplayName, String receiverDisplayName, int crossType, String proxyToReceiverFormat, String proxyToSelfPrefix, String proxyToSelfSuffix, Consumer<ProxyPrivateMessageEvent> beforeDispatch) {
        // The three caller-supplied formats are placed in this array order and passed positionally
        // to the event constructor, which replaces the getProxyTellFormats lookup used by
        // sendProxyTell.
        String[] formats = {proxyToReceiverFormat, proxyToSelfPrefix, proxyToSelfSuffix};

        ProxyPrivateMessageEvent event = new ProxyPrivateMessageEvent(origin, senderUUID, receiverUUID, sender, receiver, senderDisplayName, receiverDisplayName, crossType, formats);
        SectionTimer timer = new SectionTimer(6, event.start);
        try {
            beforeDispatch.accept(event);
            proxyPrivateHandler.dispatch(event, timer);
            ChatNotifier.logEventDispatch(sender, origin.getName(), (MessageEvent) event, timer);
        } catch (Throwable t) {
            DebugLog.error(linkedDecrypt6(10, proxyTellFormatsErrorKey) + event, t);
        }
    }

    /**
     * All five handlers are built from the same plugin instance.
     */
    public ChatDispatcher(nChat plugin) {
        this.virtualHandler = new ChannelMessageDispatcher(plugin);
        this.publicHandler = new PublicMessageHandler(plugin);
        this.privateHandler = new PrivateMessageHandler2(plugin);
        this.proxyPublicHandler = new PublicMessageListener(plugin);
        // This handler receives this after the other four fields have been assigned. Anything it
        // reads from the dispatcher during construction therefore already sees them set.
        this.proxyPrivateHandler = new PrivateMessageHandler(plugin, this);
    }
    /**
     * Holds decrypted literals by slot 0 to 10. Method a fills a slot on its first use.
     */
    private static String[] literalCache;
    /**
     * Base64 ciphertext per slot, filled by initLiterals and read by a.
     */
    private static String[] encodedLiterals;
    /**
     * Set by initLiterals and XORed with a fixed constant to form that method's key.
     */
    private static long keySeed;
    /**
     * Each key below is passed to a as the long argument. Where a Mask field exists, the call site
     * XORs the key with its mask first.
     */
    private static long virtualErrorKey;
    private static long virtualErrorKeyMask;
    private static long publicCheckErrorKey;
    private static long publicCheckErrorKeyMask;
    private static long publicErrorKey;
    private static long publicErrorKeyMask;
    private static long privateCheckErrorKey;
    private static long separatorKey;
    private static long privateErrorKey;
    private static long proxyPublicErrorKey;
    private static long proxyPrivateCheckErrorKey;
    private static long proxyPrivateCheckErrorKeyMask;
    private static long proxyPrivateErrorKey;
    private static long proxyTellErrorKey;
    private static long proxyTellFormatsErrorKey;

    /**
     * Unlike sendPrivateChat, this method has no online check. It goes straight to
     * canSendInChannel, and a false result returns silently.
     */
    public void sendProxyPrivate(PrivateChannel origin, Player sender, MoneyCharge channelHolder, ChatChannel target, String senderDisplayName, String receiverDisplayName, int mode) {
        try {
            if (!this.proxyPrivateHandler.canSendInChannel(origin, sender, channelHolder, target)) {
                return;
            }
        } catch (Throwable t) {
            // On a failed check, the log line carries receiverDisplayName rather than the sender's
            // name.
            DebugLog.error(linkedDecrypt4(7, proxyPrivateCheckErrorKey ^ proxyPrivateCheckErrorKeyMask) + receiverDisplayName, t);
            return;
        }

        // The receiver's identity comes from target's UUID and name. mode serves both as the cross
        // type and to select formats through getProxyTellFormats.
        ProxyPrivateMessageEvent event = new ProxyPrivateMessageEvent(origin, sender.getUniqueId(), target.getUuid(), sender.getName(), target.getName(), senderDisplayName, receiverDisplayName, mode, ProxyPrivateMessageEvent.getProxyTellFormats(origin, mode));
        SectionTimer timer = new SectionTimer(6, event.start);
        try {
            this.proxyPrivateHandler.dispatch(event, timer);
            ChatNotifier.logEventDispatch(sender.getName(), origin.getName(), (MessageEvent) event, timer);
        } catch (Throwable t) {
            DebugLog.error(linkedDecrypt5(8, proxyPrivateErrorKey) + event, t);
        }
    }

    static {
        // Keys are stored bit-reversed and restored with Long.reverse. Several fields share the
        // same constant.
        virtualErrorKey = Long.reverse(4553758575594330043L);
        virtualErrorKeyMask = Long.reverse(8935141660703064064L);
        publicCheckErrorKey = Long.reverse(4553758575594330043L);
        publicCheckErrorKeyMask = Long.reverse(8935141660703064064L);
        publicErrorKey = Long.reverse(4553758575594330043L);
        publicErrorKeyMask = Long.reverse(8935141660703064064L);
        privateCheckErrorKey = Long.reverse(4841988951746041787L);
        separatorKey = Long.reverse(4841988951746041787L);
        privateErrorKey = Long.reverse(4841988951746041787L);
        proxyPublicErrorKey = Long.reverse(4841988951746041787L);
        proxyPrivateCheckErrorKey = Long.reverse(4553758575594330043L);
        proxyPrivateCheckErrorKeyMask = Long.reverse(8935141660703064064L);
        proxyPrivateErrorKey = Long.reverse(4841988951746041787L);
        proxyTellErrorKey = Long.reverse(4841988951746041787L);
        proxyTellFormatsErrorKey = Long.reverse(4841988951746041787L);
        // Both arrays have one entry per literal slot, 0 to 10, matching the slot indices used by
        // the send methods. They must exist before initLiterals writes to them and before a reads
        // them.
        literalCache = new String[11];
        encodedLiterals = new String[11];
        initLiterals();
    }

    /**
     * The generic cast is unchecked after erasure, so any Throwable, checked or not, leaves this
     * method undeclared. The RuntimeException return type lets callers write throw
     * rethrowUnchecked(...) so the compiler treats the path as ending.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Fills encodedLiterals and sets keySeed. It also prepares a cipher from a key derived the
     * same way as in a.
     */
    private static void initLiterals() {
        try {
            keySeed = -2456136575612072708L;
            // The eight key bytes are taken from this long, most significant byte first.
            long key = keySeed ^ 0x80c93f3d846e8394L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            int index = 1;
            // Shifting left by index*8 and then unsigned right by 56 isolates byte index. For
            // example, key 0x0102030405060708 gives keyBytes {1,2,3,4,5,6,7,8}, and at index 1 the
            // value becomes 0x0203040506070800 >>> 56, which is 2.
            while (index < 8) {
                keyBytes[index] = (byte)(key << index * 8 >>> 56);
                ++index;
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int passes = 1;
            // With passes set to 1, the loop runs once and takes case 0, which fills all eleven
            // slots.
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0: {
                        encodedLiterals[0] = ChatTextDecoderOne.decodeZeta("", (byte)0x45, 70);
                        encodedLiterals[1] = StringDecoderK.decodeBeta("", (byte)69, 66);
                        encodedLiterals[2] = StringDecoder17Helper6.decodeGamma("", (byte)0x45, 67);
                        encodedLiterals[3] = StringDecoderK.decodeAlpha("", (byte)0x45, 65);
                        encodedLiterals[4] = StringDecoderA2.decodeDelta("", (byte)0x45, 68);
                        encodedLiterals[5] = StringDecoderC.decodeGamma("", (byte)0x45, 67);
                        encodedLiterals[6] = StringCipherN.decodeZeta("", (byte)69, 70);
                        encodedLiterals[7] = StringDecoder19Helper6.decodeZeta("", (byte)0x45, 70);
                        encodedLiterals[8] = ChatLiterals.decodeBeta("", (byte)69, 66);
                        encodedLiterals[9] = ByteStringCodecTwelve.decodeBeta("", (byte)0x45, 66);
                        encodedLiterals[10] = UtilStrings.decodeAlpha("", (byte)69, 65);
                        break;
                    }
                    case 1: {
                        encodedLiterals[0] = StringCipherN.decodeBeta("", (byte)0x45, 66);
                        encodedLiterals[1] = ByteStringCodecTwelve.decodeBeta("", (byte)0x45, 66);
                        encodedLiterals[2] = StringDecoderK.decodeGamma("", (byte)0x45, 67);
                        encodedLiterals[3] = StringDecoderK.decodeBeta("", (byte)69, 66);
                        encodedLiterals[4] = StringCipherN.decodeDelta("", (byte)0x45, 68);
                        encodedLiterals[5] = StringDecoderG.decodeBeta("", (byte)69, 66);
                        encodedLiterals[6] = StringCipherN.decodeBeta("", (byte)69, 66);
                        encodedLiterals[7] = StringDecoder10Helper6.decodeEpsilon("", (byte)0x45, 69);
                        encodedLiterals[8] = StringDecoderB.decodeZeta("", (byte)0x45, 70);
                        encodedLiterals[9] = ByteStringCodecTwelve.decodeDelta("", (byte)0x45, 68);
                        encodedLiterals[10] = StringDecoderI.decodeZeta("", (byte)0x45, 70);
                        break;
                    }
                    case 2: {
                        encodedLiterals[0] = StringDecoderG.decodeEpsilon("", (byte)69, 69);
                        break;
                    }
                    case 4: {
                        encodedLiterals[0] = BroadcastLiterals.decodeZeta("", (byte)69, 70);
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Any failure, including a missing cipher or key factory, propagates from the static
            // initializer, so the class fails to initialize.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Looks up a static method of this class from a name built from bytes and a decoded
     * descriptor. It adapts that handle to the requested type and wraps it in a MutableCallSite.
     */
    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            MethodHandle mh = lookup.findStatic(ChatDispatcher.class, new String(
                new byte[] { 97 }, StandardCharsets.UTF_8),
                MethodType.fromMethodDescriptorString(ModeStrings.decodeDelta("", (byte) 125, 68),
                    ChatDispatcher.class.getClassLoader()));
            // asType throws WrongMethodTypeException if the found method cannot be converted to
            // the requested type. That lands in the catch below.
            return new MutableCallSite(mh.asType(type));
        } catch (Exception e) {
            // The wrapping message appends the requested name and type, and the cause is kept.
            throw new RuntimeException(StringDecoderH2.decodeDelta("", (byte) 125, 68) + name
                + StringDecoder19Helper6.decodeEpsilon("", (byte) 125, 69) + type.toString(), e);
        }
    }

    // Looked up by name from bootstrapCallSite; decrypts and caches the literal at the given index.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Mixes the caller's key with two fixed constants. The call sites pass either a single key
        // field or a key XORed with its mask.
        long mixedKey = key ^ 0x3eL ^ 0x80c93f3d846e8394L;
        // Decryption runs only on a slot's first use. Later calls return the cached string without
        // touching the cipher.
        if (literalCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // The original exception is not attached, so only this message reaches the log.
                throw new RuntimeException(CipherLiterals.decodeGamma("", (byte) 26, 67));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(mixedKey >>> 56);
            int offset = 1;
            while (offset < 8) {
                // This is the same byte extraction as in initLiterals: byte offset of mixedKey,
                // counting from the most significant byte.
                keyBytes[offset] = (byte)(mixedKey << offset * 8 >>> 56);
                ++offset;
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64 text is decoded, decrypted and read as UTF-8. A wrong key or corrupt text
            // raises BadPaddingException or IllegalBlockSizeException, and the slot stays null.
            literalCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedLiterals[index])), StandardCharsets.UTF_8);
        }
        return literalCache[index];
    }

    /**
     * Cell 1 caches the bootstrap handle, or the linkage error from finding it. Every
     * linkedDecrypt helper links through this shared handle.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChatDispatcher.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures are converted by failure into a LinkageError and stored.
                // Every later call then rethrows the same error.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }

        // get throws the stored error if there is one, so a failed lookup fails on every call, not
        // just the first.
        return (MethodHandle) linked.get();
    }
    /**
     * Uses cell 0 and is called with slot 9 from sendProxyTell. The first call links the site, and
     * later calls reuse it.
     */
    private static String linkedDecrypt0(int arg0, long arg1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // site calls the bootstrap handle with this class's lookup and decryptType. It
                // accepts the result only if it is a CallSite whose target type equals
                // decryptType.
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError error) {
                // BootstrapMethodError is a LinkageError, so failures wrapped inside site are also
                // cached here.
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }

        try {
            // invokeExact requires the exact (int,long)String shape, which site has already
            // verified against decryptType.
            return ((String)((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1));
        }
        catch (Throwable thrown) {
            // Rethrows checked exceptions from the target, such as cipher failures in a, without
            // wrapping them.
            throw CallSiteLinkage.pass(thrown);
        }
    }
    /**
     * Signature the bootstrap method must have: Lookup, name and MethodType in, Object out.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class,MethodHandles.Lookup.class,String.class,MethodType.class);
    }

    /**
     * Shape of each decrypt call site: slot index and key in, literal out.
     */
    private static MethodType decryptType() {
        return MethodType.methodType(String.class,int.class, long.class);
    }

    /**
     * Uses cell 2 and is called with slot 1 when sendPublicChat's permission check throws.
     */
    private static String linkedDecrypt1(int arg0, long arg1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if(linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2,null, error);
            }
        }
        try {
            String s = (String)((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
            return s;
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 3 and is called with slot 2 when sendPublicChat's dispatch throws.
     */
    private static String linkedDecrypt2(int arg0, long arg1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3,null, error);
            }
        }

        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 4 and is called with slot 0 from sendVirtualChat.
     */
    private static String linkedDecrypt3(int arg0, long arg1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4,null, error);
            }
        }

        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 5 and is called with slot 7 when sendProxyPrivate's check throws.
     */
    private static String linkedDecrypt4(int arg0, long arg1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5,null, error);
            }
        }

        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 6 and is called with slot 8 when sendProxyPrivate's dispatch throws.
     */
    private static String linkedDecrypt5(int arg0, long arg1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6,null, error);
            }
        }

        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 7 and is called with slot 10 from sendProxyTellWithFormats.
     */
    private static String linkedDecrypt6(int arg0, long arg1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7,null, error);
            }
        }

        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 8 and is called with slot 6 from sendProxyPublic.
     */
    private static String linkedDecrypt7(int arg0, long arg1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8,null, error);
            }
        }

        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 9 and is called with slot 3 when sendPrivateChat's check throws.
     */
    private static String linkedDecrypt8(int arg0, long arg1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9,null, error);
            }
        }

        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 10 and is called with slot 4 to build sendPrivateChat's channel label.
     */
    private static String linkedDecrypt9(int arg0, long arg1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10,null, error);
            }
        }

        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 11 and is called with slot 5 when sendPrivateChat's dispatch throws.
     */
    private static String linkedDecrypt10(int arg0, long arg1) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()),null);
            }
            catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11,null, error);
            }
        }

        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Holds one link result, either a value or a LinkageError, that is cached per cell.
     */
    private static final class CallSiteLinkage {
        /**
         * Twelve cells: cell 1 holds the bootstrap handle and cells 0 and 2 to 11 hold one call
         * site for each linkedDecrypt helper.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(12);
        final LinkageError error;
        final Object value;

        CallSiteLinkage(final Object value, final LinkageError error) {
            super();
            this.value = value;
            this.error = error;
        }

        /**
         * Uses the same unchecked-cast rethrow as rethrowUnchecked, so invokeExact's Throwable can
         * leave the helpers without being declared.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }

        /**
         * compareAndSet stores only if the cell is still empty. A thread that loses a race
         * discards its own result and returns the winner's, so every caller uses one linkage per
         * cell.
         */
        static CallSiteLinkage keep(final int n, final Object o, final LinkageError error) {
            CallSiteLinkage.cells.compareAndSet(n, null, new CallSiteLinkage(o, error));
            return CallSiteLinkage.cells.get(n);
        }

        /**
         * Requires a handle whose first of at least two parameters is a Lookup. It invokes the
         * handle with args and passes the result through an identity handle of the Class in
         * args[2], which casts it to that type.
         */
        static Object constant(final MethodHandle methodHandle, final Object... args) {
            try {
                if(methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>)args[2]).invoke(methodHandle.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Turns any non-Error failure, including a non-CallSite result or a mismatched target
         * type, into a BootstrapMethodError. Errors pass through unchanged.
         */
        static Object site(final MethodHandle methodHandle, final Object... args) {
            try {
                final Object invoke = methodHandle.invokeWithArguments(args);
                if(!(invoke instanceof CallSite))
                    throw new ClassCastException();
                // args[2] is the requested MethodType, and the target must match it exactly, not
                // just be convertible.
                if(!((CallSite) invoke).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return invoke;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError subtype. A cause that is
         * already a LinkageError is returned as it is, and anything else falls back to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if(ex.getCause() instanceof LinkageError)
                return (LinkageError) ex.getCause();
            LinkageError linkageError = new IncompatibleClassChangeError(ex.getMessage());
            if(ex instanceof IllegalAccessException)
                linkageError = new IllegalAccessError(ex.getMessage());
            if(ex instanceof NoSuchMethodException)
                linkageError = new NoSuchMethodError(ex.getMessage());
            if(ex instanceof NoSuchFieldException)
                linkageError = new NoSuchFieldError(ex.getMessage());
            // Chains the underlying cause when there is one, otherwise the reflective exception
            // itself.
            linkageError.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return linkageError;
        }

        /**
         * Throws the stored error on every call rather than returning null, so callers never see
         * an unlinked value.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }
    }
}
