/*
 * Adapts the Channel bridge interface onto nChatAPI. Lookups by name or command query nChatAPI and
 * pass any hit through channelCache.cachedChannel, returning null when nothing matches.
 * createChannel builds a PublicChannel from a Channel, then creates and saves it. deleteChannel
 * and loadChannel change storage and then reload all channels. Fixed strings such as the
 * permission prefix, the file suffix and the error messages come from lazily linked method-handle
 * call sites that decrypt entries of a static table filled during class initialization, and
 * CallSiteLinkage caches each link, or its failure, in one of six slots.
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
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Holds no state beyond the cache; each method that reaches storage fetches nChatAPI.getApi() anew
 * instead of keeping a reference.
 */
class NChatChannelManager implements ChannelManagerBridge {

    /**
     * Used for wrapping lookup results through cachedChannel, and read directly by channels() and
     * defaultChannel(), so those two see whatever the cache holds at call time.
     */
    final ChatLCBridge channelCache;

    /**
     * These statics are set once during class initialization and afterwards only read; the index,
     * key and mask groups are handed to the string accessors, where most keys are XORed with their
     * mask before the call.
     */
    private static int highlightFlag;
    private static long nullFileKey;
    private static int commandIndex;
    private static int mentionableFlag;
    /**
     * Plaintext cache indexed like encrypted; a null slot means not yet decoded.
     */
    private static String[] decrypted;
    /**
     * Base64 ciphertexts written by initStrings and read by a(int, long) only when the matching
     * decrypted slot is still null.
     */
    private static String[] encrypted;
    private static long wrongSuffixKey;
    private static int shortNameIndex;
    private static int encryptedSize;
    private static long wrongSuffixMask;
    private static long suffixKey;
    private static long keySeed;
    private static int suffixIndex;
    private static int minNameLength;
    private static long shortNameKey;
    private static int wrongSuffixIndex;
    private static long suffixMask;
    /**
     * createChannel sizes its command array as commandCount + 1 and writes at commandIndex and
     * commandIndex + 1, so these values must keep both indices in range.
     */
    private static int commandCount = Integer.reverse(Integer.MIN_VALUE);
    private static int nullFileIndex;
    private static long permissionMask;
    private static long nullFileMask;
    private static int shortNameIndexMask;
    private static long permissionKey;
    private static int permissionIndex;
    private static int decryptedSize;

    static {
        // The form (x >>> n | x << ~n + 1) is a right rotation by n, because ~n + 1 equals -n and
        // Java keeps only the low five bits of an int shift count; for example 8 rotated right by
        // 3 gives 1, and & ~0 leaves a value unchanged since ~0 has every bit set.
        commandIndex = Integer.reverse(0);
        permissionIndex = (0 >>> 244 | 0 << -244) & ~0;
        permissionKey = Long.reverse(-1233285433174509296L);
        permissionMask = Long.reverse(3602879701896396800L);
        mentionableFlag = (64 >>> 198 | 64 << ~198 + 1) & ~0;
        highlightFlag = Integer.reverse(0);
        nullFileIndex = 512 >>> 9 | 512 << ~9 + 1;
        nullFileKey = Long.reverse(-1233285433174509296L);
        nullFileMask = Long.reverse(3602879701896396800L);
        minNameLength = Integer.reverse(536870912);
        shortNameIndex = (131072 >>> 16 | 131072 << ~16 + 1) & ~0;
        shortNameIndexMask = Integer.reverse(-1);
        shortNameKey = Long.reverse(-2530322125857212144L);
        suffixIndex = Integer.reverse(-1073741824);
        suffixKey = Long.reverse(-1233285433174509296L);
        suffixMask = Long.reverse(3602879701896396800L);
        wrongSuffixIndex = Integer.reverse(536870912);
        wrongSuffixKey = Long.reverse(-1233285433174509296L);
        wrongSuffixMask = Long.reverse(3602879701896396800L);
        decryptedSize = (5120 >>> 42 | 5120 << ~42 + 1) & ~0;
        encryptedSize = (-2147483646 >>> 127 | -2147483646 << ~127 + 1) & ~0;
        // Both tables must exist before initStrings runs, because it writes into encrypted and a
        // null array would fail there.
        decrypted = new String[decryptedSize];
        encrypted = new String[encryptedSize];
        initStrings();
    }

    /**
     * Stores the cache by reference, so later changes to it show through channels() and
     * defaultChannel().
     */
    NChatChannelManager(ChatLCBridge channelCache) {
        this.channelCache = channelCache;
    }

    @Override
    public Channel channelByNickname(String nickname) {
        // The nickname is matched as a channel command; an empty Optional becomes null rather than
        // an exception.
        return nChatAPI.getApi().getChannelByCommand(nickname).map(channelCache::cachedChannel).orElse(null);
    }

    @Override
    public List<Channel> channels() {
        // Copies the values into a fresh list, so callers may change the result without touching
        // the cache, and later cache changes do not appear in it.
        return new ArrayList<>(channelCache.channelCache.values());
    }

    @Override
    public boolean existsChannelByName(String name) {
        // Asks nChatAPI directly instead of consulting channelCache.
        return nChatAPI.getApi().hasChannelByName(name);
    }

    @Override
    public Channel channelByName(String name) {
        // Same shape as channelByNickname but matched on the channel name.
        return nChatAPI.getApi().getChannelByName(name).map(channelCache::cachedChannel).orElse(null);
    }

    // Bootstrap for the string call sites; links them to the decoding method a(int, long)
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(NChatChannelManager.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorStrings.reveal("",
                    (byte) 54, 68), NChatChannelManager.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup or type-adaptation failure is wrapped with the site name and type in the
            // message, keeping the original exception as cause.
            throw new RuntimeException(ErrorStrings.decode("",
                    (byte) 54, 65) + name
                    + SeparatorStrings.decode("", (byte) 54, 65)
                    + type.toString(), e);
        }
    }

    @Override
    public void loadChannels() {
        // loadChannel calls this after copying a file; deleteChannel reloads the same way
        // directly.
        nChatAPI.getApi().reloadChannels();
    }

    @Override
    public Channel defaultChannel() {
        // Read at call time, not copied here.
        return channelCache.defaultChannel;
    }

    @Override
    public void createChannel(Channel channel) {
        // The name and the nickname both become commands of the new channel.
        String[] commands = new String[commandCount + 1];
        commands[commandIndex] = channel.getName();
        commands[commandIndex + 1] = channel.getNickname();
        PublicChannel newChannel = PublicChannel.builder()
                .name(channel.getName())
                .commands(commands)
                .format(channel.getFormat())
                .permission(permissionPrefix(permissionIndex, permissionKey ^ permissionMask) + channel.getName().toLowerCase())
                .distance(channel.getMaxDistance())
                .messageCost(channel.getCostPerMessage())
                .delayMessage(channel.getDelayPerMessage())
                .showMessageCost(channel.showCostMessage())
                .mentionable(mentionableFlag != 0)
                .highlight(highlightFlag != 0)
                .build();
        // createChannel runs before saveChannel, both on the same api instance.
        nChatAPI api = nChatAPI.getApi();
        api.createChannel(newChannel);
        api.saveChannel(newChannel);
    }

    @Override
    public Channel channelByNameOrNickname(String nameOrNickname) {
        // One nChatAPI query matches against both names and commands; a hit is wrapped through the
        // cache, a miss gives null.
        return nChatAPI.getApi().getChannelByNameAndCommand(nameOrNickname).map(channelCache::cachedChannel).orElse(null);
    }

    // Fills the table of encrypted strings that a(int, long) decodes on demand
    private static void initStrings() {
        try {
            // keySeed is assigned here, then XORed with a fixed constant to give the 64 bits of
            // DES key material.
            keySeed = 620405017127307127L;
            long key = keySeed ^ 0x265c2aa85e0cd7f4L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            // Splits the long into eight bytes, most significant first: byte i is (key << 8i) >>>
            // 56, so for i = 1 the left shift drops the top byte and the right shift keeps what
            // was the second byte.
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int passes = 1;
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0:
                        encrypted[0] = StringPool.unmask("",
                                (byte) 94, 66);
                        encrypted[1] = StringBank.decode("",
                                (byte) 94, 65);
                        encrypted[2] = StringStore.reveal("",
                                (byte) 94, 68);
                        encrypted[3] = StringVault.decode("",
                                (byte) 94, 65);
                        encrypted[4] = StringTableHelper6.unscramble("",
                                (byte) 94, 67);
                        break;
                    case 1:
                        encrypted[0] = StringShelf.restore("",
                                (byte) 94, 70);
                        encrypted[1] = StringStore.unmask("",
                                (byte) 94, 66);
                        encrypted[2] = StringCase.decode("",
                                (byte) 94, 65);
                        encrypted[3] = StringSheet.reveal("",
                                (byte) 94, 68);
                        encrypted[4] = StringChest.reveal("",
                                (byte) 94, 68);
                        break;
                    case 2:
                        encrypted[0] = StringCrate.unmask("",
                                (byte) 94, 66);
                        break;
                    case 4:
                        encrypted[0] = StringLocker.decode("",
                                (byte) 94, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Any failure, checked or not, leaves unchanged through rethrow; thrown from the
            // static initializer, the JVM reports it wrapped in ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    @Override
    public void deleteChannel(Channel channel) {
        // The channel is looked up by name only, so a channel known just by nickname is not
        // matched; a miss is ignored and the reload below still runs.
        nChatAPI.getApi().getChannelByName(channel.getName())
                .ifPresent(publicChannel -> nChatAPI.getApi().deleteChannel(publicChannel));
        nChatAPI.getApi().reloadChannels();
    }

    // Decrypts the string at the given index once and caches it
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key only matters on the first call for an index; once decrypted[index] is set, later
        // calls return the cached string whatever key they pass.
        long derivedKey = key ^ 0x4cL ^ 0x265c2aa85e0cd7f4L;
        if (decrypted[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A failure to obtain the cipher or key factory becomes a RuntimeException with a
                // decoded message.
                throw new RuntimeException(StringVault.restore("",
                        (byte) 125, 70));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (derivedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (derivedKey << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored ciphertext, decrypts it and reads the bytes as UTF-8
            // before caching the result.
            decrypted[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted[index])), StandardCharsets.UTF_8);
        }
        return decrypted[index];
    }

    @Override
    public void loadChannel(File channel) {
        // Checks run in order: null file, then a name too short, then a name with the wrong
        // ending; each raises IllegalArgumentException with its own decoded message.
        if (channel == null) {
            throw new IllegalArgumentException(nullFileMessage(nullFileIndex, nullFileKey ^ nullFileMask));
        }
        String name = channel.getName();
        // The test is <=, so a name exactly minNameLength characters long is rejected as well.
        if (name.length() <= minNameLength) {
            throw new IllegalArgumentException(shortNameMessage(shortNameIndex & shortNameIndexMask, shortNameKey));
        }
        if (!name.endsWith(channelFileSuffix(suffixIndex, suffixKey ^ suffixMask))) {
            throw new IllegalArgumentException(wrongSuffixMessage(wrongSuffixIndex, wrongSuffixKey ^ wrongSuffixMask));
        }
        // Only after all three checks pass is the file copied through the API's internal handle,
        // after which every channel is reloaded through loadChannels().
        nChatAPI.getApi().internal().copyChannel(channel);
        loadChannels();
    }

    @Override
    public boolean existsChannelByNameOrNickname(String nameOrNickname) {
        // Same combined name-and-command match as channelByNameOrNickname, returning only whether
        // one exists.
        return nChatAPI.getApi().hasChannelByNameAndCommand(nameOrNickname);
    }

    /**
     * The cast to T is unchecked and T erases to Throwable, so the original object, even a checked
     * exception, is thrown as is without being declared; the return type only lets callers write
     * throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Links slot 0 on first use by building a call site through bootstrapHandle(); if linking
     * fails, the LinkageError is stored instead, so every later call rethrows that same error
     * rather than trying again.
     */
    private static String permissionPrefix(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static types to match siteType() exactly: an int and a long
            // in, a String out, which the argument types and the (String) cast supply.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Exceptions from the target, including checked ones from a(int, long), leave
            // unwrapped.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 1 caches the handle shared by all five accessors; reflective failures are first turned
     * into a matching LinkageError by failure(), so both catch paths store an Error.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(NChatChannelManager.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        // get() rethrows a stored error, so a failed lookup fails every later call the same way.
        return (MethodHandle) linked.get();
    }

    /**
     * Matches bootstrap(Lookup, String, MethodType) returning Object, the signature that site()
     * invokes with a lookup, a name and siteType().
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * (int, long) to String, the shape shared by a(int, long) and every accessor.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking pattern as permissionPrefix, on slot 2; loadChannel uses it for the null-file
     * message.
     */
    private static String nullFileMessage(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 3; loadChannel passes shortNameIndex ANDed with shortNameIndexMask and the key without
     * any XOR.
     */
    private static String shortNameMessage(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 4; loadChannel requires a channel file name to end with the string returned here.
     */
    private static String channelFileSuffix(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Slot 5; supplies the message for a file name with the wrong ending.
     */
    private static String wrongSuffixMessage(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Each entry holds either a linked value or the error raised while linking it; each slot of
     * cells is written at most once.
     */
    private static final class CallSiteLinkage {

        /**
         * Six slots: 0 for permissionPrefix, 1 for the bootstrap handle, 2 to 5 for the remaining
         * accessors in declaration order.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(6);

        final Object value;

        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet from null lets only the first writer win; a thread that loses the race
            // reads the winner's entry on the next line, so all callers share one result.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A stored error takes precedence and is rethrown on each call.
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Runs the bootstrap with a lookup, a name and a type, then requires a CallSite whose
         * target type equals arguments[2]; Errors pass through unchanged, while any other
         * throwable becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (((CallSite) made).getTarget().type().equals(arguments[2])) {
                    return made;
                } else {
                    throw new WrongMethodTypeException();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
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
         * A LinkageError cause is returned as it is; otherwise the exception type picks the error:
         * IllegalAccessException gives IllegalAccessError, NoSuchMethodException gives
         * NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, and anything else gives
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            } else {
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

                // The new error's cause is the original cause when there is one, otherwise the
                // exception itself.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        /**
         * Same unchecked-cast approach as rethrow; the accessors use it to let exceptions from the
         * target leave unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
