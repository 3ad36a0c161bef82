/*
 * Routes chat messages of several kinds (local public, local private, proxy public, proxy private,
 * virtual) to their handlers. Each dispatch method builds an event, wraps its start value in an
 * EventScheduler, hands both to a handler and then to ChatMessenger.logEventDetails. Any Throwable
 * is caught and logged through CacheLogger and never reaches the caller. The log and notice texts
 * come from a static, lazily filled string table: a per-slot MutableCallSite routes each text
 * lookup to the static method a, which decrypts and caches one entry. The static initializer must
 * finish before any text lookup, because it sizes and fills the arrays that a reads.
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

/**
 * Holds one handler per message path; every handler is created from the same plugin instance in
 * the constructor and never reassigned.
 */
public class PluginSettings {

    private final PublicMessageHandler publicHandler;
    private final PrivateMessageListener2 privateHandler;
    private final ProxyPublicHandler proxyPublicHandler;
    private final PrivateMessageListener privateMessageListener;
    private final ChannelMessenger channelMessenger;

    /**
     * Builds all handlers eagerly, so each dispatch method can use its handler without null
     * checks.
     */
    public PluginSettings(nChat plugin) {
        this.channelMessenger = new ChannelMessenger(plugin);
        this.publicHandler = new PublicMessageHandler(plugin);
        this.privateHandler = new PrivateMessageListener2(plugin);
        this.proxyPublicHandler = new ProxyPublicHandler(plugin);
        // Created last and handed this, so the other four handler fields are already assigned when
        // it receives the reference.
        this.privateMessageListener = new PrivateMessageListener(plugin, this);
    }

    // Lazily linked call sites and method handles, one cell per site.
    private static final class CallSiteCache {
        /**
         * Fourteen cells: slot 1 holds the bootstrap MethodHandle, and slots 0 and 2 to 13 each
         * hold the call site of one text method; a cell stays null until its first use.
         */
        static final AtomicReferenceArray<CallSiteCache> sites = new AtomicReferenceArray<>(14);

        /**
         * Exactly one of the two is meaningful: value on successful linking, error when linking
         * failed; resolve picks between them.
         */
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Publishes with compareAndSet from null, so the first writer wins and concurrent racers
         * discard their own result; reading back with get makes every caller use the same winning
         * cell.
         */
        static CallSiteCache store(int key, Object value, LinkageError error) {
            CallSiteCache cache = new CallSiteCache(value, error);
            // A failed link is stored too, so once a slot holds an error it is rethrown on every
            // later call instead of retrying.
            sites.compareAndSet(key, null, cache);
            return sites.get(key);
        }

        /**
         * Throws the stored LinkageError unchanged, which keeps the original linkage failure
         * visible to each caller of that slot.
         */
        Object resolve() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs a bootstrap handle with (lookup, name, type) and returns the resulting CallSite;
         * the result must be a CallSite whose target type equals the requested MethodType in
         * args[2].
         */
        static Object mutableSite(MethodHandle bootstrap, Object... args) {
            try {
                Object callSite = bootstrap.invokeWithArguments(args);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Without this check a mismatched target would only fail later inside invokeExact;
                // here it fails at link time with WrongMethodTypeException.
                if (!((CallSite) callSite).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Links a constant: the bootstrap must take a Lookup first and at least two parameters,
         * and its result is passed through an identity handle of the class in args[2], which casts
         * it to that type.
         */
        static Object constantSite(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective lookup failure to the LinkageError the JVM would raise: the cause
         * itself if it already is one, otherwise IllegalAccessError, NoSuchMethodError,
         * NoSuchFieldError, or IncompatibleClassChangeError for other subtypes.
         */
        static LinkageError fail(ReflectiveOperationException exception) {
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
            // Chains the underlying cause when present, so the stack trace points at the real
            // failure rather than the reflective wrapper.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * Throws any Throwable, checked ones included, without declaring it; the generic cast is
         * erased at runtime, and the declared return type lets callers write throw bypass(t).
         */
        static <T extends Throwable> RuntimeException bypass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    /**
     * Links slot 8 on first use, then calls the site target with exactly (int, long) returning
     * String; invokeExact rejects any other static types, so the cast and the argument types here
     * must stay in step with siteType.
     */
    private static String virtualErrorText(int index, long key) {
        CallSiteCache entry = CallSiteCache.sites.get(8);
        if (entry == null) {
            try {
                // Passes the bootstrap handle, a lookup on this class and the (int, long)String
                // type; a LinkageError during linking is cached in the slot instead of propagating
                // now.
                entry = CallSiteCache.store(8, CallSiteCache.mutableSite(PluginSettings.bootstrapHandle(), MethodHandles.lookup(), "", PluginSettings.siteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteCache.store(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) entry.resolve()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            // Rethrows whatever a throws, including its checked cipher exceptions, without
            // wrapping.
            throw CallSiteCache.bypass(throwable);
        }
    }

    /**
     * Indices into the string table, key halves combined by XOR before lookup, argument counts for
     * the log calls, event kinds and tag slots; all are assigned once during class initialization.
     */
    private static long privateErrorKeyMask;
    private static long proxyPrivateWithErrorKey;
    private static int tagCount;
    private static int remoteErrorIndex;
    private static long separatorKey;
    private static long publicCheckErrorKey;
    private static long publicErrorKeyMask;
    private static String[] cache;
    private static int encodedSize;
    private static long proxyPublicErrorKeyMask;
    private static int secondTagSlot;
    private static int privateErrorArgCount;
    private static long virtualErrorKeyMask;
    private static long privateErrorKey;
    private static long proxyPublicErrorKey;
    private static int publicErrorArgCount;
    private static int proxyPublicErrorArgCount;
    private static int publicCheckErrorArgCount;
    private static int privateErrorIndex;
    private static int proxyPrivateKind;
    private static int remoteCheckErrorIndex;
    private static int proxyPrivateWithErrorArgCount;
    private static long proxyPrivateErrorKeyMask;
    private static int publicCheckErrorIndex;
    /**
     * x >>> n | x << -n is a 32-bit right rotation by n mod 32; here 201326592 is 3 shifted left
     * 26 and 186 mod 32 is 26, so virtualKind is 3.
     */
    private static int virtualKind = (201326592 >>> 186 | 201326592 << -186) & ~0;
    private static long remoteCheckErrorKey;
    private static long remoteErrorKey;
    private static int proxyPrivateErrorArgCount;
    private static int defaultCheckFlag;
    private static long proxyPrivateWithErrorKeyMask;
    private static int cacheSize;
    private static int privateKind;
    private static int remoteKind;
    private static int privateNoticeIndex;
    private static int firstTagSlot;
    private static int publicKind;
    private static int proxyPrivateErrorIndex;
    private static long privateCheckErrorKey;
    private static long privateNoticeKey;
    private static int publicErrorIndex;
    private static long privateCheckErrorKeyMask;
    private static int proxyPublicErrorIndex;
    private static int thirdTagSlot;
    private static int privateCheckErrorArgCount;
    private static long virtualErrorKey;
    private static int proxyPrivateWithErrorIndex;
    private static int publicCheckErrorIndexMask;
    private static long remoteErrorKeyMask;
    private static long keySeed;
    private static long publicNoticeKey;
    private static long privateNoticeKeyMask;
    private static String[] encoded;
    private static int remoteErrorArgCount;
    private static int publicNoticeIndex;
    private static int proxyPrivateWithKind;
    private static int separatorIndex;
    private static int proxyPublicKind;
    private static long proxyPrivateErrorKey;
    private static int privateCheckErrorIndex;
    /**
     * Reversing zero gives zero, so virtual errors read table entry 0.
     */
    private static int virtualErrorIndex = Integer.reverse(0);
    private static long publicErrorKey;
    private static int virtualErrorArgCount;
    private static int remoteCheckErrorArgCount;
    private static long separatorKeyMask;

    static {
        // Every int index below evaluates to a distinct value from 0 to 12, one per message text,
        // for example publicErrorIndex reverses the two top bits to 3 and privateNoticeIndex
        // rotates 32 right by 3 to 4; together they cover exactly the 13 table slots.
        virtualErrorKey = Long.reverse(-2511889183460297744L);
        virtualErrorKeyMask = Long.reverse(3170534137668829184L);
        virtualErrorArgCount = Integer.reverse(0);
        // Reversing Integer.MIN_VALUE moves its single top bit to bit 0, giving 1, so
        // dispatchPublicSimple passes true for showLogs.
        defaultCheckFlag = Integer.reverse(Integer.MIN_VALUE);
        publicNoticeIndex = Integer.reverse(Integer.MIN_VALUE);
        publicNoticeKey = Long.reverse(-1070737302701739024L);
        publicCheckErrorIndex = Integer.reverse(1073741824);
        // Rotating all ones by 27 still gives all ones, so the mask is -1 and
        // publicCheckErrorIndex, which reverses 1073741824 to 2, passes through the AND unchanged.
        publicCheckErrorIndexMask = -1 >>> 27 | -1 << ~27 + 1;
        publicCheckErrorKey = Long.reverse(-1070737302701739024L);
        // Each argument-count field evaluates to zero, so every CacheLogger.log call below
        // receives an empty Object array.
        publicCheckErrorArgCount = Integer.reverse(0);
        publicKind = Integer.reverse(268435456);
        publicErrorIndex = Integer.reverse(-1073741824);
        publicErrorKey = Long.reverse(-2511889183460297744L);
        publicErrorKeyMask = Long.reverse(3170534137668829184L);
        publicErrorArgCount = 0 >>> 173 | 0 << -173;
        privateNoticeIndex = 32 >>> 195 | 32 << -195;
        privateNoticeKey = Long.reverse(-2511889183460297744L);
        privateNoticeKeyMask = Long.reverse(3170534137668829184L);
        privateCheckErrorIndex = (80 >>> 100 | 80 << -100) & ~0;
        privateCheckErrorKey = Long.reverse(-2511889183460297744L);
        privateCheckErrorKeyMask = Long.reverse(3170534137668829184L);
        privateCheckErrorArgCount = (0 >>> 6 | 0 << ~6 + 1) & ~0;
        // privateKind, proxyPublicKind, remoteKind, proxyPrivateKind and proxyPrivateWithKind each
        // evaluate to 6, and publicKind reverses bit 28 to give 8; these are what each dispatch
        // passes to its EventScheduler.
        privateKind = Integer.reverse(1610612736);
        separatorIndex = (805306368 >>> 27 | 805306368 << -27) & ~0;
        separatorKey = Long.reverse(-2511889183460297744L);
        separatorKeyMask = Long.reverse(3170534137668829184L);
        privateErrorIndex = 29360128 >>> 118 | 29360128 << -118;
        privateErrorKey = Long.reverse(-2511889183460297744L);
        privateErrorKeyMask = Long.reverse(3170534137668829184L);
        privateErrorArgCount = Integer.reverse(0);
        proxyPublicKind = (786432 >>> 49 | 786432 << ~49 + 1) & ~0;
        proxyPublicErrorIndex = 16777216 >>> 245 | 16777216 << ~245 + 1;
        proxyPublicErrorKey = Long.reverse(-2511889183460297744L);
        proxyPublicErrorKeyMask = Long.reverse(3170534137668829184L);
        proxyPublicErrorArgCount = Integer.reverse(0);
        remoteCheckErrorIndex = (4718592 >>> 51 | 4718592 << ~51 + 1) & ~0;
        remoteCheckErrorKey = Long.reverse(-1070737302701739024L);
        remoteCheckErrorArgCount = Integer.reverse(0);
        remoteKind = 402653184 >>> 122 | 402653184 << -122;
        remoteErrorIndex = Integer.reverse(1342177280);
        remoteErrorKey = Long.reverse(-2511889183460297744L);
        remoteErrorKeyMask = Long.reverse(3170534137668829184L);
        remoteErrorArgCount = (0 >>> 247 | 0 << -247) & ~0;
        proxyPrivateKind = 6291456 >>> 244 | 6291456 << ~244 + 1;
        proxyPrivateErrorIndex = Integer.reverse(-805306368);
        proxyPrivateErrorKey = Long.reverse(-2511889183460297744L);
        proxyPrivateErrorKeyMask = Long.reverse(3170534137668829184L);
        proxyPrivateErrorArgCount = 0 >>> 127 | 0 << ~127 + 1;
        // Reversing 0xC0000000 gives 3, and the slot fields below evaluate to 0, 1 and 2, so the
        // tag array holds catLabel, catName and catTag in that order with no gaps.
        tagCount = Integer.reverse(-1073741824);
        firstTagSlot = 0 >>> 234 | 0 << ~234 + 1;
        secondTagSlot = 4194304 >>> 22 | 4194304 << ~22 + 1;
        thirdTagSlot = (134217728 >>> 122 | 134217728 << -122) & ~0;
        proxyPrivateWithKind = Integer.reverse(1610612736);
        proxyPrivateWithErrorIndex = (196608 >>> 238 | 196608 << -238) & ~0;
        proxyPrivateWithErrorKey = Long.reverse(-2511889183460297744L);
        proxyPrivateWithErrorKeyMask = Long.reverse(3170534137668829184L);
        proxyPrivateWithErrorArgCount = Integer.reverse(0);
        // 13631488 is 13 shifted left 20 and 148 mod 32 is 20, so cacheSize is 13; encodedSize is
        // 13 shifted left 19, rotated right by 19, also 13, so both arrays line up slot for slot.
        cacheSize = (13631488 >>> 148 | 13631488 << ~148 + 1) & ~0;
        encodedSize = (6815744 >>> 147 | 6815744 << ~147 + 1) & ~0;
        cache = new String[cacheSize];
        encoded = new String[encodedSize];
        // Must run after the arrays are allocated, since it writes into encoded.
        PluginSettings.initStrings();
    }

    /**
     * Fills the encoded table; any failure, checked ones included, escapes through rethrow and
     * therefore fails class initialization.
     */
    private static void initStrings() {
        try {
            keySeed = 1139354652515484859L;
            // Builds eight key bytes in big-endian order from the seed XOR a fixed constant and
            // initializes a cipher in mode 2, which is Cipher.DECRYPT_MODE, with an all-zero IV.
            long keyMaterial = keySeed ^ 0x3AD6CF12C487B3ACL;
            Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Byte i is taken by shifting the wanted byte to the top and then down by 56; for
            // 0x0102030405060708 this yields 1, 2, 3 and so on up to 8.
            keyBytes[0] = (byte) (int) (keyMaterial >>> 56);
            for (int index = 1; index < 8; index++) {
                keyBytes[index] = (byte) (int) (keyMaterial << index * 8 >>> 56);
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With selector at 1 the loop runs once with step 0, so case 0 assigns encoded slots 0
            // through 12.
            int selector = 1;
            for (int step = 0; step < selector; step++) {
                switch (step) {
                    case 0:
                        String decoded2 = StringDecoder8.reveal("", (byte) 97, 70);
                        encoded[0] = decoded2;
                        decoded2 = StringDecoderF.unscramble("", (byte) 97, 69);
                        encoded[1] = decoded2;
                        decoded2 = StringDecoderE.decode("", (byte) 97, 67);
                        encoded[2] = decoded2;
                        decoded2 = StringDecoderC.reveal("", (byte) 97, 70);
                        encoded[3] = decoded2;
                        decoded2 = StringDecoder10.decipher("", (byte) 97, 68);
                        encoded[4] = decoded2;
                        decoded2 = StringDecoderE.unscramble("", (byte) 97, 69);
                        encoded[5] = decoded2;
                        decoded2 = StringDecoder2.unscramble("", (byte) 97, 69);
                        encoded[6] = decoded2;
                        decoded2 = StringDecoderD.unscramble("", (byte) 97, 69);
                        encoded[7] = decoded2;
                        decoded2 = StringDecoderB.decipher("", (byte) 97, 68);
                        encoded[8] = decoded2;
                        decoded2 = StringDecoder2.unmask("", (byte) 97, 66);
                        encoded[9] = decoded2;
                        decoded2 = StringDecoderM.unmask("", (byte) 97, 66);
                        encoded[10] = decoded2;
                        decoded2 = StringDecoder13.unmask("", (byte) 97, 66);
                        encoded[11] = decoded2;
                        decoded2 = PhraseCodec.decipher("", (byte) 97, 68);
                        encoded[12] = decoded2;
                        break;
                    case 1:
                        String decoded = StringDecoder2.unpack("", (byte) 97, 65);
                        encoded[0] = decoded;
                        decoded = StringDecoderD.reveal("", (byte) 97, 70);
                        encoded[1] = decoded;
                        decoded = DescriptorCodec.decode("", (byte) 97, 67);
                        encoded[2] = decoded;
                        decoded = StringDecoder10.unscramble("", (byte) 97, 69);
                        encoded[3] = decoded;
                        decoded = StringDecoderThree.unmask("", (byte) 97, 66);
                        encoded[4] = decoded;
                        decoded = DescriptorCodec.unpack("", (byte) 97, 65);
                        encoded[5] = decoded;
                        decoded = StringDecoderB.unscramble("", (byte) 97, 69);
                        encoded[6] = decoded;
                        decoded = StringDecoder1.unscramble("", (byte) 97, 69);
                        encoded[7] = decoded;
                        decoded = StringDecoderM.unpack("", (byte) 97, 65);
                        encoded[8] = decoded;
                        decoded = StringDecoder13.decipher("", (byte) 97, 68);
                        encoded[9] = decoded;
                        decoded = StringDecoderD.decipher("", (byte) 97, 68);
                        encoded[10] = decoded;
                        decoded = StringDecoder5.unmask("", (byte) 97, 66);
                        encoded[11] = decoded;
                        decoded = ByteStringDecoder.decode("", (byte) 97, 67);
                        encoded[12] = decoded;
                        break;
                    case 2:
                        encoded[0] = StringDecoderB.unscramble("", (byte) 97, 69);
                        break;
                    case 4:
                        encoded[0] = StringDecoder16.unpack("", (byte) 97, 65);
                        break;
                    default:
                        break;
                }
            }

        } catch (Throwable throwable) {
            // Wrapped in a throw statement so the compiler sees the catch block end; rethrow
            // itself always throws.
            throw rethrow(throwable);
        }
    }

    /**
     * Publishes a public message that arrived through the proxy; the consumer configures the event
     * before the handler sees it.
     */
    public void dispatchProxyPublic(
            PublicChannel channel,
            UUID senderUuid,
            String senderName,
            String prefix,
            String suffix,
            boolean cancelled,
            Consumer<ProxyPublicMessageEvent> configureEvent) {
        ProxyPublicMessageEvent event = new ProxyPublicMessageEvent(channel, senderUuid, senderName, prefix, suffix, cancelled);
        // The guard is created before the try, so it exists for the handler and for logging.
        EventScheduler dispatchGuard = new EventScheduler(proxyPublicKind, event.start);
        try {
            // Runs inside the try, so an exception from the caller's consumer, or a null consumer,
            // is logged like a handler failure rather than thrown.
            configureEvent.accept(event);
            this.proxyPublicHandler.handlePublicMessage(event, dispatchGuard);
            ChatMessenger.logEventDetails(senderName, channel.getName(), (MessageEvent) event, dispatchGuard);
        } catch (Throwable throwable) {
            // The log line is the table text for slot 8 followed by the event's toString, with the
            // throwable attached.
            CacheLogger.log(proxyPublicErrorText(proxyPublicErrorIndex, proxyPublicErrorKey ^ proxyPublicErrorKeyMask) + event,
                    throwable, new Object[proxyPublicErrorArgCount]);
        }
    }

    /**
     * Proxy private message whose three tag strings come from the caller instead of being computed
     * from the channel.
     */
    public void dispatchProxyPrivateWith(
            PrivateChannel channel,
            UUID senderUuid,
            UUID receiverUuid,
            String senderName,
            String receiverName,
            String prefix,
            String suffix,
            int spyPerm,
            String catLabel,
            String catName,
            String catTag,
            Consumer<ProxyPrivateMessageEvent> configureEvent) {
        // Sized by tagCount (3) and filled at slots 0, 1 and 2; changing any of these fields
        // changes what the event receives.
        String[] tags = new String[tagCount];
        tags[firstTagSlot] = catLabel;
        tags[secondTagSlot] = catName;
        tags[thirdTagSlot] = catTag;
        ProxyPrivateMessageEvent event = new ProxyPrivateMessageEvent(channel, senderUuid, receiverUuid,
                senderName,
                receiverName,
                prefix,
                suffix,
                spyPerm,
                tags);
        EventScheduler dispatchGuard = new EventScheduler(proxyPrivateWithKind, event.start);
        try {
            // Consumer first, then the shared private listener, then detail logging; a failure at
            // any step skips the remaining ones and logs table slot 12.
            configureEvent.accept(event);
            this.privateMessageListener.onPrivateMessage(event, dispatchGuard);
            ChatMessenger.logEventDetails(senderName, channel.getName(), (MessageEvent) event, dispatchGuard);
        } catch (Throwable throwable) {
            CacheLogger.log(proxyPrivateWithErrorText(proxyPrivateWithErrorIndex, proxyPrivateWithErrorKey ^ proxyPrivateWithErrorKeyMask) + event,
                    throwable, new Object[proxyPrivateWithErrorArgCount]);
        }
    }

    /**
     * Variant without a consumer; the tag formats are taken from
     * ProxyPrivateMessageEvent.getProxyTellFormats for the channel and spy permission.
     */
    void dispatchProxyPrivate(
            PrivateChannel channel,
            UUID senderUuid,
            UUID receiverUuid,
            String senderName,
            String receiverName,
            String prefix,
            String suffix,
            int spyPerm) {
        ProxyPrivateMessageEvent event = new ProxyPrivateMessageEvent(channel, senderUuid, receiverUuid, senderName, receiverName, prefix, suffix, spyPerm,
                ProxyPrivateMessageEvent.getProxyTellFormats(channel, spyPerm));
        EventScheduler dispatchGuard = new EventScheduler(proxyPrivateKind, event.start);
        try {
            this.privateMessageListener.onPrivateMessage(event, dispatchGuard);
            ChatMessenger.logEventDetails(senderName, channel.getName(), (MessageEvent) event, dispatchGuard);
        } catch (Throwable throwable) {
            // Uses table slot 11 for the failure text.
            CacheLogger.log(proxyPrivateErrorText(proxyPrivateErrorIndex, proxyPrivateErrorKey ^ proxyPrivateErrorKeyMask) + event,
                    throwable, new Object[proxyPrivateErrorArgCount]);
        }
    }

    /**
     * Sends a message with no player behind it; the consumer may be null and is handed to the
     * channel messenger as is.
     */
    public void dispatchVirtual(
            PublicChannel channel, String fromName, String suffix, boolean cancelled,
            @Nullable Consumer<VirtualMessageEvent> configureEvent) {
        VirtualMessageEvent event = new VirtualMessageEvent(channel, fromName, suffix, cancelled);
        EventScheduler dispatchGuard = new EventScheduler(virtualKind, event.start);
        try {
            this.channelMessenger.dispatchMessage(event, dispatchGuard, configureEvent);
            // Passes suffix where other dispatch methods pass the sender name, so the detail log
            // shows that value as the sender.
            ChatMessenger.logEventDetails(suffix, channel.getName(), (MessageEvent) event, dispatchGuard);
        } catch (Throwable throwable) {
            // Table slot 0 supplies the failure text.
            CacheLogger.log(virtualErrorText(virtualErrorIndex, virtualErrorKey ^ virtualErrorKeyMask) + event,
                    throwable, new Object[virtualErrorArgCount]);
        }
    }

    /**
     * Convenience form with no callback; because defaultCheckFlag is 1, the delivery check in
     * dispatchPublic always runs.
     */
    public void dispatchPublicSimple(
            PublicChannel channel,
            Player sender,
            ChannelManager cm,
            String chatText,
            @Nullable String subscribe) {
        this.dispatchPublic(channel, sender, cm, chatText, subscribe, null, defaultCheckFlag != 0);
    }

    /**
     * Links slot 1 on first use; a reflective failure is converted by fail and cached, so a
     * missing method makes every text lookup throw the same LinkageError.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache entry = CallSiteCache.sites.get(1);
        if (entry == null) {
            try {
                // The signature searched for is (Lookup, String, MethodType) returning Object, as
                // built by bootstrapType.
                entry = CallSiteCache.store(1,
                        MethodHandles.lookup()
                                .findStatic(PluginSettings.class, "", PluginSettings.bootstrapType()),
                        null);
            } catch (ReflectiveOperationException exception) {
                entry = CallSiteCache.store(1, null, CallSiteCache.fail(exception));
            } catch (LinkageError error) {
                entry = CallSiteCache.store(1, null, error);
            }
        }
        return (MethodHandle) entry.resolve();
    }

    // Bootstrap for the string lookup call sites; binds them to the static method "a".
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // The implementation type comes from a descriptor string resolved against this class's
            // loader; asType then adapts it to the call site's (int, long)String type.
            String indyName = new String(new byte[]{97}, StandardCharsets.UTF_8);
            MethodType indyType = MethodType.fromMethodDescriptorString(
                    StringDecoder15.reveal("", (byte) 30, 70), PluginSettings.class.getClassLoader());
            MethodHandle implMethod = lookup.findStatic(PluginSettings.class, indyName, indyType);
            // A MutableCallSite lets the target be replaced later without relinking callers.
            return new MutableCallSite(implMethod.asType(type));
        } catch (Exception exception) {
            // Any lookup failure becomes a RuntimeException whose message includes the requested
            // name and type.
            String msgBase = StringDecoderB.reveal("", (byte) 30, 70);
            throw new RuntimeException(msgBase + name + DescriptorCodec.decipher("", (byte) 30, 68) + type.toString(), exception);
        }
    }

    /**
     * Must match the parameter list of bootstrap exactly, or findStatic fails with
     * NoSuchMethodException.
     */
    private static MethodType bootstrapType() {
        Class<?>[] paramTypes = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, paramTypes);
    }

    /**
     * Same pattern as virtualErrorText on slot 0; only the slot number differs among the text
     * methods.
     */
    private static String proxyPrivateErrorText(int index, long key) {
        CallSiteCache entry = CallSiteCache.sites.get(0);
        if (entry == null) {
            try {
                entry = CallSiteCache.store(0, CallSiteCache.mutableSite(PluginSettings.bootstrapHandle(), MethodHandles.lookup(), "", PluginSettings.siteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteCache.store(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) entry.resolve()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.bypass(throwable);
        }
    }

    /**
     * The one call-site type shared by every text slot; the invokeExact calls depend on it being
     * (int, long) returning String.
     */
    private static MethodType siteType() {
        Class<?>[] paramTypes = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, paramTypes);
    }

    /**
     * Slot 11; used for the message sent to the player when the public delivery check throws.
     */
    private static String publicNoticeText(int index, long key) {
        CallSiteCache entry = CallSiteCache.sites.get(11);
        if (entry == null) {
            try {
                entry = CallSiteCache.store(11, CallSiteCache.mutableSite(PluginSettings.bootstrapHandle(), MethodHandles.lookup(), "", PluginSettings.siteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteCache.store(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) entry.resolve()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.bypass(throwable);
        }
    }

    /**
     * Slot 2; used for the message sent to the player when the private delivery check throws.
     */
    private static String privateNoticeText(int index, long key) {
        CallSiteCache entry = CallSiteCache.sites.get(2);
        if (entry == null) {
            try {
                entry = CallSiteCache.store(2, CallSiteCache.mutableSite(PluginSettings.bootstrapHandle(), MethodHandles.lookup(), "", PluginSettings.siteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteCache.store(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) entry.resolve()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.bypass(throwable);
        }
    }

    /**
     * Slot 3; used to log a throwing private delivery check, followed by the sender name.
     */
    private static String privateCheckErrorText(int index, long key) {
        CallSiteCache entry = CallSiteCache.sites.get(3);
        if (entry == null) {
            try {
                entry = CallSiteCache.store(3, CallSiteCache.mutableSite(PluginSettings.bootstrapHandle(), MethodHandles.lookup(), "", PluginSettings.siteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteCache.store(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) entry.resolve()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.bypass(throwable);
        }
    }

    /**
     * Slot 4; its text is placed between the two channel names in the private detail log.
     */
    private static String separatorText(int index, long key) {
        CallSiteCache entry = CallSiteCache.sites.get(4);
        if (entry == null) {
            try {
                entry = CallSiteCache.store(4, CallSiteCache.mutableSite(PluginSettings.bootstrapHandle(), MethodHandles.lookup(), "", PluginSettings.siteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteCache.store(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) entry.resolve()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.bypass(throwable);
        }
    }

    /**
     * Slot 5; used when the private handler or its logging throws.
     */
    private static String privateErrorText(int index, long key) {
        CallSiteCache entry = CallSiteCache.sites.get(5);
        if (entry == null) {
            try {
                entry = CallSiteCache.store(5, CallSiteCache.mutableSite(PluginSettings.bootstrapHandle(), MethodHandles.lookup(), "", PluginSettings.siteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteCache.store(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) entry.resolve()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.bypass(throwable);
        }
    }

    /**
     * Slot 6; used when the delivery check in dispatchPublicPlayer throws.
     */
    private static String remoteCheckErrorText(int index, long key) {
        CallSiteCache entry = CallSiteCache.sites.get(6);
        if (entry == null) {
            try {
                entry = CallSiteCache.store(6, CallSiteCache.mutableSite(PluginSettings.bootstrapHandle(), MethodHandles.lookup(), "", PluginSettings.siteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteCache.store(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) entry.resolve()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.bypass(throwable);
        }
    }

    /**
     * Slot 7; used when dispatchPublicPlayer's handler or its logging throws.
     */
    private static String remoteErrorText(int index, long key) {
        CallSiteCache entry = CallSiteCache.sites.get(7);
        if (entry == null) {
            try {
                entry = CallSiteCache.store(7, CallSiteCache.mutableSite(PluginSettings.bootstrapHandle(), MethodHandles.lookup(), "", PluginSettings.siteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteCache.store(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) entry.resolve()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.bypass(throwable);
        }
    }

    /**
     * Slot 9; used by dispatchProxyPrivateWith.
     */
    private static String proxyPrivateWithErrorText(int index, long key) {
        CallSiteCache entry = CallSiteCache.sites.get(9);
        if (entry == null) {
            try {
                entry = CallSiteCache.store(9, CallSiteCache.mutableSite(PluginSettings.bootstrapHandle(), MethodHandles.lookup(), "", PluginSettings.siteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteCache.store(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) entry.resolve()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.bypass(throwable);
        }
    }

    /**
     * Slot 10; used by dispatchProxyPublic.
     */
    private static String proxyPublicErrorText(int index, long key) {
        CallSiteCache entry = CallSiteCache.sites.get(10);
        if (entry == null) {
            try {
                entry = CallSiteCache.store(10, CallSiteCache.mutableSite(PluginSettings.bootstrapHandle(), MethodHandles.lookup(), "", PluginSettings.siteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteCache.store(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) entry.resolve()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.bypass(throwable);
        }
    }

    /**
     * Same unchecked throw as CallSiteCache.bypass, used by initStrings.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Slot 12; used when the public delivery check throws.
     */
    private static String publicCheckErrorText(int index, long key) {
        CallSiteCache entry = CallSiteCache.sites.get(12);
        if (entry == null) {
            try {
                entry = CallSiteCache.store(12, CallSiteCache.mutableSite(PluginSettings.bootstrapHandle(), MethodHandles.lookup(), "", PluginSettings.siteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteCache.store(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) entry.resolve()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.bypass(throwable);
        }
    }

    /**
     * Slot 13; used when the public handler or its logging throws.
     */
    private static String publicErrorText(int index, long key) {
        CallSiteCache entry = CallSiteCache.sites.get(13);
        if (entry == null) {
            try {
                entry = CallSiteCache.store(13, CallSiteCache.mutableSite(PluginSettings.bootstrapHandle(), MethodHandles.lookup(), "", PluginSettings.siteType()), null);
            } catch (LinkageError error) {
                entry = CallSiteCache.store(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) entry.resolve()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteCache.bypass(throwable);
        }
    }

    /**
     * Delivers a private message between two local players; the fallback channel goes into the
     * event and its name into the detail log.
     */
    public void dispatchPrivate(
            PrivateChannel channel, PrivateChannel fallbackChannel,
            Player sender, Player receiver, String message) {
        // An offline sender gets nothing: no check, no event, no log.
        if (!sender.isOnline()) {
            return;
        }

        try {
            // A false result from canDeliver ends the call silently, so any refusal message has to
            // come from the handler.
            if (!this.privateHandler.canDeliver(channel, sender, receiver)) {
                return;
            }
        } catch (Throwable throwable) {
            // On a throwing check the sender is told, the failure is logged with the sender's
            // name, and no event is built.
            sender.sendMessage(privateNoticeText(privateNoticeIndex, privateNoticeKey ^ privateNoticeKeyMask));
            CacheLogger.log(privateCheckErrorText(privateCheckErrorIndex, privateCheckErrorKey ^ privateCheckErrorKeyMask) + sender.getName(),
                    throwable, new Object[privateCheckErrorArgCount]);
            return;
        }

        // The event is only created after the check passes, so rejected messages never reach
        // onPrivateMessage.
        PrivateMessageEvent event = new PrivateMessageEvent(channel, fallbackChannel, sender, receiver, message);
        EventScheduler dispatchGuard = new EventScheduler(privateKind, event.start);
        try {
            this.privateHandler.onPrivateMessage(event, dispatchGuard);
            // The channel label logged is the channel name, the separator text (table slot 6) and
            // the fallback channel name.
            ChatMessenger.logEventDetails(sender.getName(),
                    channel.getName() + separatorText(separatorIndex, separatorKey ^ separatorKeyMask) + fallbackChannel.getName(),
                    (MessageEvent) event, dispatchGuard);
        } catch (Throwable throwable) {
            CacheLogger.log(privateErrorText(privateErrorIndex, privateErrorKey ^ privateErrorKeyMask) + event,
                    throwable, new Object[privateErrorArgCount]);
        }
    }

    /**
     * Sends from a local player to a ChatPlayer through the proxy private listener; there is no
     * online check here, unlike dispatchPrivate.
     */
    public void dispatchPublicPlayer(
            PrivateChannel channel,
            Player sender,
            ChannelManager cm,
            ChatPlayer receiver,
            String messageFormat,
            String subscribe,
            int spyPerm) {
        try {
            // A refused check returns without logging; a throwing one logs with the subscribe
            // value and table slot 9.
            if (!this.privateMessageListener.canDeliver(channel, sender, cm, receiver)) {
                return;
            }
        } catch (Throwable throwable) {
            CacheLogger.log(remoteCheckErrorText(remoteCheckErrorIndex, remoteCheckErrorKey) + subscribe,
                    throwable, new Object[remoteCheckErrorArgCount]);
            return;
        }

        // By position, messageFormat and subscribe fill the same constructor slots that
        // dispatchProxyPrivate fills with prefix and suffix.
        ProxyPrivateMessageEvent event = new ProxyPrivateMessageEvent(channel, sender.getUniqueId(), receiver.getUuid(), sender.getName(), receiver.getName(), messageFormat, subscribe, spyPerm,
                ProxyPrivateMessageEvent.getProxyTellFormats(channel, spyPerm));
        EventScheduler dispatchGuard = new EventScheduler(remoteKind, event.start);
        try {
            this.privateMessageListener.onPrivateMessage(event, dispatchGuard);
            ChatMessenger.logEventDetails(sender.getName(), channel.getName(), (MessageEvent) event, dispatchGuard);
        } catch (Throwable throwable) {
            CacheLogger.log(remoteErrorText(remoteErrorIndex, remoteErrorKey ^ remoteErrorKeyMask) + event,
                    throwable, new Object[remoteErrorArgCount]);
        }
    }

    /**
     * Delivers a chat line from a local player to a public channel, with optional tags and an
     * optional callback for the handler.
     */
    public void dispatchPublic(
            PublicChannel channel, Player sender, ChannelManager cm,
            String chatText, @Nullable String subscribe,
            @Nullable Consumer<PublicMessageEvent> callback, boolean showLogs) {
        // Offline senders are dropped before any check or event.
        if (!sender.isOnline()) {
            return;
        }

        try {
            // showLogs gates the delivery check: when false, canDeliver is not called and the
            // message always proceeds.
            if (showLogs && !this.publicHandler.canDeliver(channel, sender, cm)) {
                return;
            }
        } catch (Throwable throwable) {
            // On a throwing check the sender gets table text 1, the failure is logged with table
            // text 2 and the sender name, and nothing is dispatched.
            sender.sendMessage(publicNoticeText(publicNoticeIndex, publicNoticeKey));
            CacheLogger.log(publicCheckErrorText(publicCheckErrorIndex & publicCheckErrorIndexMask, publicCheckErrorKey) + sender.getName(),
                    throwable, new Object[publicCheckErrorArgCount]);
            return;
        }

        PublicMessageEvent event = new PublicMessageEvent(channel, sender, chatText);
        EventScheduler dispatchGuard = new EventScheduler(publicKind, event.start);
        try {
            // Tags are applied before dispatchMessage so the handler and callback see the tagged
            // event; a null subscribe skips tagging.
            if (subscribe != null) {
                ChatTagger.applyTags(event, subscribe);
            }

            this.publicHandler.dispatchMessage(event, dispatchGuard, callback);
            ChatMessenger.logEventDetails(sender.getName(), channel.getName(), (MessageEvent) event, dispatchGuard);
        } catch (Throwable throwable) {
            // Table slot 3 supplies the failure text for the public path.
            CacheLogger.log(publicErrorText(publicErrorIndex, publicErrorKey ^ publicErrorKeyMask) + event,
                    throwable, new Object[publicErrorArgCount]);
        }
    }

    // Looked up by name from the bootstrap method, so the name stays "a".
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key, already combined from two fields, is XORed again with two constants to
        // give the 64-bit key material.
        long keyMaterial = key ^ 0x34L ^ 0x3AD6CF12C487B3ACL;
        // Each slot is decrypted at most once while it stays filled; later calls return the cached
        // string without touching the cipher.
        if (cache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;

            try {
                // Cipher and key factory failures are turned into an unchecked RuntimeException,
                // while key-spec and decryption failures propagate as the declared checked
                // exceptions.
                cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            } catch (Exception exception) {
                throw new RuntimeException(StringDecoder12.decode("", (byte) 112, 67));
            }

            byte[] keyBytes = new byte[8];
            // Same big-endian split as in initStrings: byte i is bits 63 - 8i down to 56 - 8i of
            // the key material.
            keyBytes[0] = (byte) (int) (keyMaterial >>> 56);
            for (int position = 1; position < 8; position++) {
                keyBytes[position] = (byte) (int) (keyMaterial << position * 8 >>> 56);
            }

            // Mode 2 is DECRYPT_MODE with an all-zero eight-byte IV; the key must be exactly what
            // encrypted the slot, or doFinal fails with a padding or block size error.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored entry is Base64 text; it is decoded to bytes, decrypted, and read as
            // UTF-8 before being cached.
            cache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encoded[index])), StandardCharsets.UTF_8);
        }

        // Returns the cached string for this index; indices run from 0 to 12 because both arrays
        // hold 13 entries.
        return cache[index];
    }
}
