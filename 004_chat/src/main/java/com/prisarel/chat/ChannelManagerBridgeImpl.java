/*
 * Adapts the LegendChat channel-manager interface onto the nChat API: each lookup, existence
 * check, create, delete and load call is forwarded to nChatAPI.getApi(), and PublicChannel results
 * are turned into LegendChat Channel objects through the shared ChannelBridge cache. Message and
 * permission text is produced at run time by the decodeSite methods, which lazily link a call site
 * whose target is a(), and a() decrypts and caches entries of encodedStrings. The static
 * initializer must size decodedStrings and encodedStrings and run initEncodedStrings before any
 * decodeSite call, since a() indexes both arrays. CallSiteCache holds each linked site or its
 * linkage error, so linking is done once per site.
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
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class ChannelManagerBridgeImpl implements ChannelManagerBridge {
    /**
     * Per-index cache of decrypted text filled by a(); a null slot means that entry has not been
     * decrypted yet.
     */
    private static String[] decodedStrings;
    /**
     * The seed and key fields are set in the static block and passed in pairs to the decodeSite
     * methods; several seeds are combined with XOR at the call, so each pair must keep its values
     * for the decrypted text to come out right.
     */
    private static long permissionSeedA;
    private static long nullFileSeedB;
    private static long permissionSeedB;
    private static int permissionKey;
    private static long nullFileSeedA;
    private static long extensionSeed;
    private static long nameLengthSeed;
    private static long badExtensionSeedA;
    private static long badExtensionSeedB;
    private static long desKeySeed;
    /**
     * Base64 ciphertext per index, filled by initEncodedStrings; a() reads the slot matching its
     * index argument.
     */
    private static String[] encodedStrings;
    private static int decodedCount;
    private static int encodedCount;
    private static int nullFileKey;
    private static int extensionKeyB;
    private static int nameLengthKey;
    private static int mentionableFlag;
    private static int highlightFlag;
    private static int nameLengthLimit;
    private static int badExtensionKey;
    private static int extensionKeyA;
    private static int commandCount = Integer.reverse(Integer.MIN_VALUE);
    private static int nameIndex;
    /**
     * Shared cache holding the wrapped channels and the default channel; every lookup method and
     * channels() read from it.
     */
    final ChannelBridge channelCache;

    static {
        // Each constant is derived from literals through bit reversal or shift-and-OR expressions;
        // the array sizes computed here must cover every index used by a() and initEncodedStrings,
        // and initEncodedStrings must run last because it fills the arrays allocated just before
        // it.
        nameIndex = Integer.reverse(0);
        permissionKey = Integer.reverse(0);
        permissionSeedA = Long.reverse(-8085941661092254701L);
        permissionSeedB = Long.reverse(3602879701896396800L);
        mentionableFlag = Integer.reverse(Integer.MIN_VALUE);
        highlightFlag = 0 >>> 215 | 0 << ~215 + 1;
        nullFileKey = Integer.reverse(Integer.MIN_VALUE);
        nullFileSeedA = Long.reverse(-8085941661092254701L);
        nullFileSeedB = Long.reverse(3602879701896396800L);
        nameLengthLimit = (524288 >>> 81 | 524288 << ~81 + 1) & ~0;
        nameLengthKey = 8388608 >>> 86 | 8388608 << ~86 + 1;
        nameLengthSeed = Long.reverse(-4771292335347569645L);
        extensionKeyA = Integer.reverse(-1073741824);
        extensionKeyB = -1 >>> 19 | -1 << ~19 + 1;
        extensionSeed = Long.reverse(-4771292335347569645L);
        badExtensionKey = 16777216 >>> 246 | 16777216 << -246;
        badExtensionSeedA = Long.reverse(-8085941661092254701L);
        badExtensionSeedB = Long.reverse(3602879701896396800L);
        decodedCount = 2621440 >>> 51 | 2621440 << -51;
        encodedCount = Integer.reverse(-1610612736);
        decodedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        initEncodedStrings();
    }

    /**
     * True when nChat finds a channel matching the text by name or by command; createChannel
     * stores the LegendChat nickname as a command, so nicknames are matched this way.
     */
    public boolean existsChannelByNameOrNickname(String s) {
        return nChatAPI.getApi().hasChannelByNameAndCommand(s);
    }

    /**
     * Looks the channel up again by name so nChat deletes its own PublicChannel, not the
     * LegendChat wrapper; when no channel matches nothing is deleted, but channels are reloaded
     * either way.
     */
    public void deleteChannel(Channel channel) {
        nChatAPI.getApi().getChannelByName(channel.getName()).ifPresent(channel1 -> nChatAPI.getApi().deleteChannel(channel1));
        nChatAPI.getApi().reloadChannels();
    }

    /**
     * Returns the default channel held by the cache without calling nChat.
     */
    public Channel defaultChannel() {
        return channelCache.defaultChannel;
    }

    /**
     * Validates the file before copying it: null, a name no longer than nameLengthLimit, or a name
     * without the expected suffix each raise IllegalArgumentException with a decoded message.
     * After the copy, loadChannels reloads every channel so the new one becomes visible.
     */
    public void loadChannel(File file) {
        if (file == null) {
            throw new IllegalArgumentException(decodeSite0(nullFileKey, nullFileSeedA ^ nullFileSeedB));
        }
        String s = file.getName();
        // Uses <= so a name exactly nameLengthLimit characters long is rejected as well; the name
        // must be strictly longer.
        if (s.length() <= nameLengthLimit) {
            throw new IllegalArgumentException(decodeSite1(nameLengthKey, nameLengthSeed));
        }
        if (!s.endsWith(decodeSite2(extensionKeyA & extensionKeyB, extensionSeed))) {
            throw new IllegalArgumentException(decodeSite3(badExtensionKey, badExtensionSeedA ^ badExtensionSeedB));
        }
        nChatAPI api = nChatAPI.getApi();
        // The file is handed to nChat's internal copy step; it is not parsed here.
        api.internal().copyChannel(file);
        this.loadChannels();
    }

    /**
     * Searches nChat by name or command and wraps the match through the cache; returns null when
     * nothing matches.
     */
    public Channel channelByNameOrNickname(String s) {
        Optional<PublicChannel> optional = nChatAPI.getApi().getChannelByNameAndCommand(s);
        ChannelBridge cache = this.channelCache;
        return optional.map((channel) -> cache.cachedChannel(channel)).orElse(null);
    }

    // Target of the call sites built by bootstrap(), which finds it by the name "a"
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Derives the 64-bit key from the caller's seed and two fixed constants, so each index
        // must be paired with the seed its text was encrypted under.
        long key = seed ^ 0x4cL ^ 0x5002e201b5521812L;
        // Decryption runs once per index on sequential calls; later calls return the cached
        // string.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ErrorMessageDecoder.decodeAlpha("", (byte) 37, 65));
            }
            // Splits the key into eight bytes, most significant first: key >>> 56 is the top byte,
            // and each << 8k >>> 56 moves the next byte into the low position before the cast.
            DESKeySpec keySpec = new DESKeySpec(new byte[]{(byte)(int)(key >>> 56), (byte)(int)(key << 8 >>> 56), (byte)(int)(key << 16 >>> 56), (byte)(int)(key << 24 >>> 56), (byte)(int)(key << 32 >>> 56), (byte)(int)(key << 40 >>> 56), (byte)(int)(key << 48 >>> 56), (byte)(int)(key << 56 >>> 56)});
            // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(keySpec), new IvParameterSpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0}));
            // Base64-decodes the stored entry, decrypts it and reads the bytes as UTF-8 before
            // caching the string.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    /**
     * Exact-name counterpart of channelByNameOrNickname, with the same null-when-absent rule.
     */
    public Channel channelByName(String s) {
        Optional<PublicChannel> optional = nChatAPI.getApi().getChannelByName(s);
        ChannelBridge cache = this.channelCache;
        return optional.map((channel) -> cache.cachedChannel(channel)).orElse(null);
    }

    /**
     * Copies the cache's values into a new ArrayList, so callers can change the returned list
     * without touching the cache map.
     */
    public List<Channel> channels() {
        return new ArrayList<>(this.channelCache.channels.values());
    }

    /**
     * Bootstrap with the standard (Lookup, String, MethodType) shape: it resolves a() in this
     * class, adapts it to the requested type with asType, and wraps it in a MutableCallSite. Any
     * lookup or adaptation failure becomes a RuntimeException that carries the site name and type.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ChannelManagerBridgeImpl.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(LabelCodec.decodeBeta("", (byte) 37, 66), ChannelManagerBridgeImpl.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoder10.decodeEpsilon("", (byte) 37, 69) + name + ErrorMessageDecoder.decodeAlpha("", (byte) 37, 65) + type.toString(), e);
        }
    }

    /**
     * Looks up by nChat command, which is where createChannel puts the LegendChat nickname;
     * returns null when absent.
     */
    public Channel channelByNickname(String s) {
        Optional<PublicChannel> optional = nChatAPI.getApi().getChannelByCommand(s);
        ChannelBridge cache = this.channelCache;
        return optional.map((channel) -> cache.cachedChannel(channel)).orElse(null);
    }

    /**
     * Fills encodedStrings before any decryption can run; it is called from the static
     * initializer, so an exception thrown here fails class initialization. sneakyThrow rethrows
     * checked exceptions unchanged without declaring them.
     */
    private static void initEncodedStrings() {
        try {
            int encodedIndex = 0;
            int fileNameSize = 1;
            desKeySeed = -4020016815258266639L;
            // Uses the same byte layout as a(), but the key comes from desKeySeed and a single
            // constant.
            long key = desKeySeed ^ 0x5002e201b5521812L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            DESKeySpec keySpec = new DESKeySpec(new byte[]{(byte)(int)(key >>> 56), (byte)(int)(key << 8 >>> 56), (byte)(int)(key << 16 >>> 56), (byte)(int)(key << 24 >>> 56), (byte)(int)(key << 32 >>> 56), (byte)(int)(key << 40 >>> 56), (byte)(int)(key << 48 >>> 56), (byte)(int)(key << 56 >>> 56)});
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            cipher.init(2, keyFactory.generateSecret(keySpec), new IvParameterSpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0}));
            // Each pass runs the switch case matching encodedIndex and then advances; with
            // fileNameSize set to 1 the body runs once, for case 0.
            while (encodedIndex < fileNameSize) {
                switch(encodedIndex) {
                    case 4: {
                        encodedStrings[0] = MessageCodec.decodeAlpha("", (byte) 77, 65);
                        break;
                    }
                    case 0: {
                        // Case 0 writes slots 0 through 4; the slot numbers must match the indices
                        // a() is called with.
                        encodedStrings[0] = StringDecoderD.decodeDelta("", (byte) 77, 68);
                        encodedStrings[1] = StringDecoder16.decodeZeta("", (byte) 77, 70);
                        encodedStrings[2] = StringDecoder10.decodeBeta("", (byte) 77, 66);
                        encodedStrings[3] = StringDecoderThree.decodeBeta("", (byte) 77, 66);
                        encodedStrings[4] = StringDecoder2.decodeZeta("", (byte) 77, 70);
                        break;
                    }
                    case 1: {
                        encodedStrings[0] = DescriptorDecoder.decodeGamma("", (byte) 77, 67);
                        encodedStrings[1] = StringDecoderThree.decodeAlpha("", (byte) 77, 65);
                        encodedStrings[2] = MessageFormatter.decodeDelta("", (byte) 77, 68);
                        encodedStrings[3] = StringDecoder16.decodeBeta("", (byte) 77, 66);
                        encodedStrings[4] = LabelCodec.decodeGamma("", (byte) 77, 67);
                        break;
                    }
                    case 2: {
                        encodedStrings[0] = StringDecoder4.decodeEpsilon("", (byte) 77, 69);
                        break;
                    }
                }
                ++encodedIndex;
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }

    }

    /**
     * Delegates to nChat's full reload; loadChannel calls this after copying a file.
     */
    public void loadChannels() {
        nChatAPI.getApi().reloadChannels();
    }

    /**
     * The given cache is stored as is and used by every lookup.
     */
    ChannelManagerBridgeImpl(ChannelBridge channelCache) {
        this.channelCache = channelCache;
    }

    /**
     * Exact-name check, unlike existsChannelByNameOrNickname, which also matches commands.
     */
    public boolean existsChannelByName(String s) {
        return nChatAPI.getApi().hasChannelByName(s);
    }

    /**
     * Translates a LegendChat channel into a PublicChannel: the name and nickname both become
     * commands, and the permission is a decoded prefix followed by the lower-cased name.
     * Mentionable and highlight come from static flags, not from the source channel; the built
     * channel goes to createChannel first and saveChannel second.
     */
    public void createChannel(Channel channel) {
        PublicChannel.PublicChannelBuilder builder = PublicChannel.builder().name(channel.getName());
        // The array length is commandCount + 1 and it is written at nameIndex and nameIndex + 1,
        // so both indices must stay inside that length.
        String[] commands = new String[commandCount + 1];
        commands[nameIndex] = channel.getName();
        commands[nameIndex + 1] = channel.getNickname();
        PublicChannel publicChannel = builder.commands(commands).format(channel.getFormat()).permission(decodeSite4(permissionKey, permissionSeedA ^ permissionSeedB) + channel.getName().toLowerCase()).distance(channel.getMaxDistance()).messageCost(channel.getCostPerMessage()).delayMessage(channel.getDelayPerMessage()).showMessageCost(channel.showCostMessage()).mentionable(mentionableFlag != 0).highlight(highlightFlag != 0).build();
        nChatAPI api = nChatAPI.getApi();
        api.createChannel(publicChannel);
        api.saveChannel(publicChannel);
    }

    /**
     * The type parameter is inferred as RuntimeException at each call site, so checked exceptions
     * pass through without a throws clause; the return type only lets callers write throw
     * sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T)thrown;
    }

    /**
     * Uses cell 0: on first use it links a call site through the bootstrap handle and stores
     * either the site or the LinkageError raised; each later call reuses that cell and invokes the
     * target with the key and seed.
     */
    private static String decodeSite0(int key, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if(linked == null) {
            try {
                // site() checks that the bootstrap returned a CallSite whose target type is
                // exactly (int, long)String, which invokeExact below requires.
                linked = CallSiteCache.keep(0, CallSiteCache.site(lookupHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                // A failed link is stored too, so every later call rethrows the same error instead
                // of retrying.
                linked = CallSiteCache.keep(0, null, error);
            }
        }

        try {
            // invokeExact needs the (String) cast and the exact int and long argument types; any
            // mismatch throws WrongMethodTypeException.
            return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            // pass rethrows the target's exception unchanged, including checked ones from
            // decryption.
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Resolves the bootstrap method handle once and keeps it in cell 1, shared by every decodeSite
     * method; reflective failures become the matching LinkageError through failure().
     */
    private static MethodHandle lookupHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if(linked == null) {
            try {
                linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ChannelManagerBridgeImpl.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }

        return (MethodHandle)linked.get();
    }

    /**
     * Signature the bootstrap handle must have: (Lookup, String, MethodType) returning Object,
     * matching bootstrap().
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Type of each string call site: takes the int key and long seed and returns the decoded
     * String.
     */
    private static MethodType stringSiteType() {
        Class<String> returnType = String.class;
        Class<?>[] parameters = new Class<?>[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(returnType, parameters);
    }

    /**
     * Same linking pattern as decodeSite0, using cell 2; loadChannel uses it for the name-length
     * message.
     */
    private static String decodeSite1(int key, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if(linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.site(lookupHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses cell 3; supplies the suffix that loadChannel checks with endsWith.
     */
    private static String decodeSite2(int key, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if(linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.site(lookupHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses cell 4; supplies the message for a file with the wrong suffix.
     */
    private static String decodeSite3(int key, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if(linked == null) {
            try {
                linked = CallSiteCache.keep(4, CallSiteCache.site(lookupHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(4, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses cell 5; supplies the permission prefix in createChannel.
     */
    private static String decodeSite4(int key, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if(linked == null) {
            try {
                linked = CallSiteCache.keep(5, CallSiteCache.site(lookupHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(5, null, error);
            }
        }

        try {
            return (String)((CallSite)linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    // Lazily linked call sites and method handles, one cell per site; a linkage failure is kept and rethrown on each use
    private static final class CallSiteCache {
        /**
         * Six cells: 0 and 2 to 5 hold the string call sites, 1 holds the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first writer fill a cell; a thread that loses the race gets
         * the winner's entry from the following get, so all callers share one site.
         */
        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the stored linkage error on every call when linking failed; otherwise returns
         * the linked value.
         */
        Object get() {
            if(this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Runs the bootstrap with the given arguments, where arguments[2] must be the expected
         * MethodType. Errors pass through as they are; any other throwable is wrapped in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if(!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if(!((CallSite)made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Only bootstraps with at least two parameters and a Lookup first are accepted; the result
         * is passed through an identity handle of the class in arguments[2], which casts it to
         * that type or fails.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if(bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
                } else {
                    throw new BootstrapMethodError();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective failure onto a LinkageError: a LinkageError cause is returned as is;
         * otherwise the checks below pick the subclass, with later matches replacing the default
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if(thrown.getCause() instanceof LinkageError) {
                return (LinkageError)thrown.getCause();
            } else {
                IncompatibleClassChangeError error = new IncompatibleClassChangeError(thrown.getMessage());
                if(thrown instanceof IllegalAccessException) {
                    error = new IllegalAccessError(thrown.getMessage());
                }

                if(thrown instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(thrown.getMessage());
                }

                if(thrown instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(thrown.getMessage());
                }

                // The new error's cause is the original cause when there is one, otherwise the
                // reflective exception itself.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        /**
         * Same unchecked rethrow as sneakyThrow, used by the decodeSite methods to pass on the
         * target's exceptions.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T)thrown;
        }
    }
}
