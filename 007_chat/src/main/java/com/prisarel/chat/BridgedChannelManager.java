/*
 * Adapts a channel-manager interface from the legendchat package onto the nChat API. Lookups and
 * existence checks go to nChatAPI, and found channels are wrapped through the shared ChatLCBridge
 * cache; creation turns a Channel into a PublicChannel that is registered and then saved. Some
 * strings, such as the permission prefix and the file-check messages, are not literals: they come
 * from call sites linked lazily on first use, each reaching a static method of this class through
 * a bootstrap handle. The static initializer must fill the constants and encodedStrings before any
 * link method runs, and CallSiteLinkage keeps each link result, or its failure, in one shared slot
 * array.
 */
package com.prisarel.chat;

import br.com.valnono.legendchat.channels.types.Channel;

import com.prisarel.chat.api.lc.bridge.ChannelManagerBridge;
import com.prisarel.chat.api.nChatAPI;
import com.prisarel.chat.channel.PublicChannel;

import java.io.File;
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
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class BridgedChannelManager implements ChannelManagerBridge {
    private static long nullMessageKey;
    private static long wrongSuffixKeyB;
    private static long suffixKeyB;
    private static long decryptKey;
    private static int encodedCount;
    private static long suffixKeyA;
    private static int shortNameCode;
    private static int highlightFlag;
    private static int commandIndex;
    private static int permissionIndex;
    private static int wrongSuffixCode;
    private static int nullMessageCode;
    private static long permissionKeyA;
    private static long permissionKeyB;
    private static int minNameLength;
    private static int mentionableFlag;
    private static int commandCount;
    private static long shortNameKey;
    private static int decodedCount;
    private static long wrongSuffixKeyA;
    private static int suffixCode;
    /**
     * Encrypted Base64 entries, filled once in the static initializer; decodedStrings holds the
     * plaintext for the same index and stays null until that index is first requested.
     */
    private static String[] encodedStrings;
    private static String[] decodedStrings;
    /**
     * Shared bridge state: it supplies the default channel and the channel cache listed by
     * channels(), and it wraps nChat channels into Channel objects.
     */
    final ChatLCBridge cache;

    BridgedChannelManager(ChatLCBridge cache) {
        this.cache = cache;
    }

    static {
        // All four run once at class load, so the numeric constants and the encoded table are set
        // before any method links a string call site.
        initCommandConstants();
        initChannelConstants();
        initFileCheckConstants();
        initEncodedStrings();
    }

    public Channel defaultChannel() {
        return cache.defaultChannel;
    }

    public boolean existsChannelByName(String name) {
        return nChatAPI.getApi().hasChannelByName(name);
    }

    public void createChannel(Channel channel) {
        // cria canal
        String[] commands = new String[commandCount + 1];
        // commandCount is 1 (32768 is 1<<15, and rotating right by 79 acts as 79 mod 32 = 15), so
        // the array has two slots: the name at index 0 and the nickname at 1.
        commands[commandIndex] = channel.getName();
        commands[commandIndex + 1] = channel.getNickname();
        // The permission is a decoded prefix followed by the lower-cased channel name. After
        // initChannelConstants mentionableFlag is 1 and highlightFlag is 0, so every created
        // channel is mentionable and not highlighted.
        PublicChannel publicChannel = PublicChannel.builder().name(channel.getName())
                .commands(commands).format(channel.getFormat())
                .permission(linkPermission(permissionIndex, permissionKeyA ^ permissionKeyB) + channel.getName().toLowerCase())
                .distance(channel.getMaxDistance()).messageCost(channel.getCostPerMessage())
                .delayMessage(channel.getDelayPerMessage()).showMessageCost(channel.showCostMessage())
                .mentionable(mentionableFlag != 0).highlight(highlightFlag != 0).build();

        // salva na API nChat
        nChatAPI api = nChatAPI.getApi();
        // Registration with the API comes before the save call, and both receive the same
        // PublicChannel instance.
        api.createChannel(publicChannel);
        api.saveChannel(publicChannel);
    }

    public void deleteChannel(Channel channel) {
        // remove canal
        nChatAPI api = nChatAPI.getApi();
        // A missing channel is ignored, but reloadChannels still runs, so deleting an unknown name
        // still triggers a full reload.
        api.getChannelByName(channel.getName()).ifPresent(existing -> api.deleteChannel(existing));
        api.reloadChannels();
    }

    public Channel channelByName(String name) {
        // Wraps the nChat channel through the cache and returns null, not an empty Optional, when
        // no channel has that name.
        return nChatAPI.getApi().getChannelByName(name)
                .map(channel -> cache.cachedChannel(channel)).orElse(null);
    }

    public void loadChannels() {
        nChatAPI.getApi().reloadChannels();
    }

    public Channel channelByNameOrNickname(String text) {
        // Matches either the channel name or one of its commands, which makes the nickname stored
        // as a command in createChannel searchable here.
        return nChatAPI.getApi().getChannelByNameAndCommand(text)
                .map(channel -> cache.cachedChannel(channel)).orElse(null);
    }

    public boolean existsChannelByNameOrNickname(String text) {
        return nChatAPI.getApi().hasChannelByNameAndCommand(text);
    }

    public Channel channelByNickname(String nickname) {
        return nChatAPI.getApi().getChannelByCommand(nickname)
                .map(channel -> cache.cachedChannel(channel)).orElse(null);
    }

    public List<Channel> channels() {
        // Copies the cache values into a fresh list, so callers may change the list without
        // touching channelCache.
        return new ArrayList<>(cache.channelCache.values());
    }

    public void loadChannel(File file) {
        // Checks run in order: null, then name length, then suffix. The first failing check
        // decides the message.
        if (file == null) {
            throw new IllegalArgumentException(linkNullMessage(nullMessageCode, nullMessageKey));
        }
        String name = file.getName();
        // minNameLength is 4 (64 rotated right by 100 acts as a shift by 4), so "abcd" is rejected
        // and "abcde" passes this check.
        if (name.length() <= minNameLength) {
            throw new IllegalArgumentException(linkShortName(shortNameCode, shortNameKey));
        }
        // The required suffix and its error message are both decoded strings, with the keys joined
        // by XOR at the call.
        if (!name.endsWith(linkSuffix(suffixCode, suffixKeyA ^ suffixKeyB))) {
            throw new IllegalArgumentException(linkWrongSuffix(wrongSuffixCode, wrongSuffixKeyA ^ wrongSuffixKeyB));
        }
        // The file goes to the API's internal copy routine, and loadChannels then reloads all
        // channels.
        nChatAPI.getApi().internal().copyChannel(file);
        loadChannels();
    }

    private static void initCommandConstants() {
        commandCount = Integer.rotateRight(32768, 79);
        commandIndex = Integer.reverse(0);
    }

    private static void initChannelConstants() {
        permissionIndex = Integer.reverse(0);
        permissionKeyA = Long.reverse(8986931785378612453L);
        permissionKeyB = Long.reverse(2305843009213693952L);
        mentionableFlag = Integer.reverse(Integer.MIN_VALUE);
        highlightFlag = Integer.reverse(0);
    }

    private static void initFileCheckConstants() {
        // Values after this method: nullMessageCode 1 (the & ~0 keeps every bit), minNameLength 4,
        // shortNameCode 2, suffixCode 3 and wrongSuffixCode 4.
        nullMessageCode = Integer.rotateRight(128, 7) & ~0;
        nullMessageKey = Long.reverse(6681088776164918501L);
        minNameLength = Integer.rotateRight(64, 100);
        shortNameCode = Integer.reverse(1 << 30);
        shortNameKey = Long.reverse(6681088776164918501L);
        suffixCode = Integer.reverse(-1 << 30);
        suffixKeyA = Long.reverse(8986931785378612453L);
        suffixKeyB = Long.reverse(2305843009213693952L);
        wrongSuffixCode = Integer.reverse(1 << 29);
        wrongSuffixKeyA = Long.reverse(8986931785378612453L);
        wrongSuffixKeyB = Long.reverse(2305843009213693952L);
    }

    private static void initEncodedStrings() {
        // decodedCount is 5 (40960 is 5<<13). encodedCount is also 5, because reversing the bits
        // of -1610612736 leaves only bits 0 and 2 set, so both tables have matching slots.
        decodedCount = Integer.rotateRight(40960, 13);
        encodedCount = Integer.reverse(-1610612736);
        decodedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        decryptKey = -6403252220137050818L;
        // This local shadows the static field, and only its XOR with the constant is used as key
        // material here.
        long decryptKey = BridgedChannelManager.decryptKey ^ 0x79fae4e2571d11baL;

        try {
            Cipher decryptCipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            SecretKeyFactory decryptFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));

            byte[] keyBytes = new byte[8];
            // Packs the key big-endian: byte i is the top byte of the key shifted left by 8i, so
            // 0x0102030405060708 yields bytes 01 through 08.
            keyBytes[0] = (byte) (decryptKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (decryptKey << i * 8 >>> 56);
            }

            // DESKeySpec needs at least eight key bytes, and the array built above has exactly
            // eight.
            DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
            SecretKey key = decryptFactory.generateSecret(desKeySpec);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[8]);
            decryptCipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);

            // count is 1, so the loop runs only step 0, which fills all five slots of
            // encodedStrings.
            int count = 1;
            for (int step = 0; step < count; step++) {
                switch (step) {
                    case 0x00000000 -> {
                        encodedStrings[0x00000000] =
                                ClickStringDecryptor.E("", (byte) 63, 0x00000045);
                        encodedStrings[0x00000001] =
                                StringDecoderD2.F("", (byte) 63, 0x00000046);
                        encodedStrings[0x00000002] =
                                ClickStringDecryptor.D("", (byte) 63, 0x00000044);
                        encodedStrings[0x00000003] =
                                StringDecoderF.F("", (byte) 63, 0x00000046);
                        encodedStrings[0x00000004] =
                                ChatStrings.E("", (byte) 63, 0x00000045);
                    }
                    case 0x00000001 -> {
                        encodedStrings[0x00000000] =
                                StringDecoder20.D("", (byte) 63, 0x00000044);
                        encodedStrings[0x00000001] =
                                AsciiStrings.E("", (byte) 63, 0x00000045);
                        encodedStrings[0x00000002] =
                                MessageDecryptor.B("", (byte) 63, 0x00000042);
                        encodedStrings[0x00000003] =
                                ChatStrings.C("", (byte) 63, 0x00000043);
                        encodedStrings[0x00000004] =
                                ChannelTextsE.B("", (byte) 63, 0x00000042);
                    }
                    case 0x00000002 ->
                            encodedStrings[0x00000000] =
                                    AliasStrings.E("", (byte) 63, 0x00000045);
                    case 0x00000004 ->
                            encodedStrings[0x00000000] =
                                    LogStrings.A("", (byte) 63, 0x00000041);
                    default -> {
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure leaves the initializer unwrapped through rethrow; the JVM then reports a
            // non-Error throwable as ExceptionInInitializerError.
            throw rethrow(t);
        }
    }

    // decifra e guarda em cache a string do índice; procurado por nome via findStatic
    private static String a(int index, long key1) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's token is XORed with 4 and with the same constant used at class load to form
        // the key, so each index can carry its own key.
        long key2 = key1 ^ 0x4L ^ 0x79fae4e2571d11baL;
        // Decryption happens only on the first request for an index; later calls return the cached
        // plaintext.
        if (decodedStrings[index] == null) {
            Cipher decryptCipher;
            SecretKeyFactory decryptFactory;
            try {
                decryptCipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
                decryptFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failure to obtain the cipher or the factory becomes an unchecked
                // RuntimeException with a decoded message. Key and padding errors from the later
                // steps propagate as the declared checked exceptions.
                throw new RuntimeException(ErrorMessages.B("", (byte) 106, 0x00000042));
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key2 >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key2 << i * 8 >>> 56);
            }

            DESKeySpec desKeySpec = new DESKeySpec(keyBytes);
            SecretKey key = decryptFactory.generateSecret(desKeySpec);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(new byte[8]);
            decryptCipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
            // The stored entry is Base64 text: it is decoded to bytes, decrypted, and the result
            // is read as UTF-8.
            byte[] decodedBytes = Base64.getDecoder().decode(encodedStrings[index]);
            decodedStrings[index] = new String(decryptCipher.doFinal(decodedBytes), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    /**
     * The unchecked generic cast lets any Throwable, checked ones included, leave a method that
     * does not declare it. The RuntimeException return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    private static String linkPermission(int code, long token) {
        // Slot 0 of the shared cell array holds this method's call site. A LinkageError during
        // linking is stored in the slot, so later calls rethrow it instead of relinking.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the target type to be exactly (int,long)String, which
            // CallSiteLinkage.site verified when the site was built.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(code, token);
        } catch (Throwable t) {
            // pass rethrows the target's exceptions, checked ones included, without wrapping.
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String linkNullMessage(int code, long token) {
        // Same pattern as linkPermission on slot 2. Slots 3, 4 and 5 serve the next three methods,
        // and slot 1 holds the bootstrap handle.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(code, token);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String linkShortName(int code, long token) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(code, token);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String linkSuffix(int code, long token) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(code, token);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static String linkWrongSuffix(int code, long token) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(linkHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(code, token);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MethodHandle linkHandle() {
        // Every link method obtains the bootstrap handle here, so the lookup is done once and
        // shared, and a failed lookup is remembered in slot 1.
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                // Looks up a static method of this class with the (Lookup, String,
                // MethodType)Object signature; reflective failures become the matching
                // LinkageError through failure.
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(BridgedChannelManager.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Wraps a static method of this class, found by name and by a decoded descriptor, in a
            // MutableCallSite. asType then adapts it to the type the link method requested.
            return new MutableCallSite(lookup.findStatic(BridgedChannelManager.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(ChatStringDecoder16.A("", (byte) 41, 0x00000041), BridgedChannelManager.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Lookup or adaptation failures become a RuntimeException whose message includes the
            // requested name and type.
            throw new RuntimeException(StringDecoder20.F("", (byte) 41, 0x00000046) + name + StringDecoderD2.B("", (byte) 41, 0x00000042) + type.toString(), e);
        }
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodType stringSiteType() {
        return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
    }

    private static final class CallSiteLinkage {
        /**
         * Six slots: 0 and 2 to 5 for the string call sites, 1 for the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(6);

        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            // compareAndSet keeps the first result stored for a slot. If another thread stored
            // first, that entry is returned and this one is dropped.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            // A recorded linking failure is thrown again on every access, so a slot that failed
            // never retries.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the requested MethodType, and the bootstrap must return a CallSite
                // whose target already has exactly that type.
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

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Accepts only bootstraps that take at least two parameters, the first being a
                // Lookup.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The identity handle for the requested class (args[2]) casts the bootstrap result
                // to that type. A mismatch raises ClassCastException, which the catch below wraps.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // A LinkageError already present as the cause is returned as is, with no new error
            // built.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            // Starts from IncompatibleClassChangeError and narrows to the access, method or field
            // error that matches the exception type.
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            // The cause becomes the original cause when one exists, otherwise the reflective
            // exception itself.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            // Same unchecked-cast rethrow as the outer rethrow, kept inside the nested class for
            // its own callers.
            throw (T) t;
        }
    }
}
