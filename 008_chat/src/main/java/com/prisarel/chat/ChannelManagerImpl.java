/*
 * Implements the LegendChat ChannelManagerBridge on top of the nChat API. Lookups by name,
 * nickname or command ask nChatAPI for a channel and wrap the result through the shared
 * ChannelBridgeImpl cache, while create, delete and load change channels through the API and then
 * reload them. The channel list and default channel are read straight from that cache's fields.
 * Permission and error texts come from the decodeSite methods: each lazily links a call site
 * through bootstrap to method a, which DES-decrypts one entry of encodedStrings and caches it in
 * decodedStrings. The static initializer must have filled encodedStrings before any of them runs.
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

class ChannelManagerImpl implements ChannelManagerBridge {

    /**
     * Base value for the 64-bit DES key; the static block XORs it with the same constant that a
     * uses.
     */
    private static long cipherKeyBase;
    /**
     * Sizes of decodedStrings and encodedStrings; an index passed to a must be valid in both
     * arrays.
     */
    private static int decodedStringCount;
    private static int encodedStringCount;

    /**
     * Base64 ciphertexts filled by the static block and read by a through the same index.
     */
    private static String[] encodedStrings;

    /**
     * Decrypted texts by index; a slot stays null until a first decrypts it, and after that the
     * slot is returned as it is.
     */
    private static String[] decodedStrings;

    // Prepares the cipher and fills the encoded string table.
    static {
        Cipher cipher;
        javax.crypto.SecretKey desKey;

        decodedStringCount = (5242880 >>> 84 | 5242880 << ~84 + 1) & ~0;
        encodedStringCount = Integer.reverse(-1610612736);
        decodedStrings = new String[decodedStringCount];
        encodedStrings = new String[encodedStringCount];
        cipherKeyBase = 0x0 | -8128130733039991164L;
        long cipherKey = cipherKeyBase;

        // The static block XORs only with this constant, while a first XORs its argument with 19,
        // so the two paths build keys from differently prepared inputs.
        cipherKey = cipherKey ^ 0x72740d1103da9d47L;

        try {
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

            javax.crypto.SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            for (int i = 0; i < keyBytes.length; i++) {
                // Unpacks the long big-endian: shifting left by i*8 and then unsigned right by 56
                // isolates one byte. For i = 0 that is bits 63..56, and for i = 7 bits 7..0.
                keyBytes[i] = (byte) (cipherKey << (i * 8) >>> 56);
            }
            // Eight bytes, matching the DES block size that IvParameterSpec must match.
            byte[] ivBytes = new byte[8];

            desKey = keyFactory.generateSecret(new DESKeySpec(keyBytes));
            IvParameterSpec iv = new IvParameterSpec(ivBytes);

            // This cipher is a local and is not kept; a builds its own cipher for each slot it
            // decrypts.
            cipher.init(Cipher.DECRYPT_MODE, desKey, iv);

            for (int i = 0; i < 1; i++) {
                switch (i) {
                    case 0:
                        // Writes slots 0 through 4, so encodedStrings needs at least five entries.
                        // Otherwise an ArrayIndexOutOfBoundsException reaches the catch below.
                        encodedStrings[0] = EncodedTextPool.lookup("", (byte) 5, 65);
                        encodedStrings[1] = EncodedTextStore.get("", (byte) 5, 70);
                        encodedStrings[2] = EncodedTextBank.load("", (byte) 5, 69);
                        encodedStrings[3] = EncodedTextVault.load("", (byte) 5, 69);
                        encodedStrings[4] = EncodedTextRegistry.load("", (byte) 5, 69);
                        break;
                    case 1:
                        encodedStrings[0] = EncodedTextPool.get("", (byte) 5, 70);
                        encodedStrings[1] = EncodedTextArchive.read("", (byte) 5, 68);
                        encodedStrings[2] = EncodedTextLedger.fetch("", (byte) 5, 67);
                        encodedStrings[3] = EncodedTextCatalog.read("", (byte) 5, 68);
                        encodedStrings[4] = EncodedTextVault.resolve("", (byte) 5, 66);
                        break;
                    case 2:
                        encodedStrings[0] = EncodedTextIndex.get("", (byte) 5, 70);
                        break;
                    case 4:
                        encodedStrings[0] = EncodedTextRecord.load("", (byte) 5, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable cause) {
            // rethrow lets checked crypto exceptions leave the block unchanged, and the JVM then
            // wraps any non-Error in ExceptionInInitializerError.
            throw rethrow(cause);
        }
    }

    /**
     * Shared with the rest of the bridge: it supplies channelMap, defaultChannel and
     * cachedChannel, which wraps API channels as LegendChat ones.
     */
    final ChannelBridgeImpl channelCache;

    ChannelManagerImpl(ChannelBridgeImpl channelBridge) {
        this.channelCache = channelBridge;
    }

    /**
     * The generic E is erased, so the cast is unchecked and any Throwable is thrown undeclared.
     * The RuntimeException return type lets callers write throw rethrow(x), though the method
     * never returns.
     */
    private static <E extends Throwable> RuntimeException rethrow(Throwable t) throws E {
        throw (E) t;
    }

    /**
     * Matches by the LegendChat channel's name. If nChat has no such channel nothing is deleted,
     * but reloadChannels still runs.
     */
    public void deleteChannel(Channel channel) {
        nChatAPI.getApi().getChannelByName(channel.getName()).ifPresent((namedChannel) ->
                nChatAPI.getApi().deleteChannel(namedChannel));
        nChatAPI.getApi().reloadChannels();
    }

    public List<Channel> channels() {
        // Returns a copy of the cache values at call time, so changing the list does not touch
        // channelMap.
        return new ArrayList<>(channelCache.channelMap.values());
    }

    public Channel channelByName(String name) {
        // An empty Optional becomes null, as the bridge's Channel return type has no Optional.
        return nChatAPI.getApi().getChannelByName(name).map(channelCache::cachedChannel).orElse(null);
    }

    public Channel defaultChannel() {
        return channelCache.defaultChannel;
    }

    public boolean existsChannelByNameOrNickname(String nameOrNickname) {
        // The nChat side checks names and commands; createChannel stores a LegendChat nickname as
        // a command.
        return nChatAPI.getApi().hasChannelByNameAndCommand(nameOrNickname);
    }

    public boolean existsChannelByName(String name) {
        return nChatAPI.getApi().hasChannelByName(name);
    }

    public void createChannel(Channel channel) {
        // Slot commandIndex holds the name and the next slot the nickname, so commandCount + 1
        // must be greater than commandIndex + 1. Any other slots stay null.
        String[] commands = new String[commandCount + 1];
        commands[commandIndex] = channel.getName();
        commands[commandIndex + 1] = channel.getNickname();
        // The permission is a decoded prefix plus the lower-cased name, so "Global" and "global"
        // map to the same node. The mentionable and highlight options come from static int flags,
        // where any nonzero value means true.
        PublicChannel publicChannel = PublicChannel.builder()
                .name(channel.getName())
                .commands(commands)
                .format(channel.getFormat())
                .permission(decodeSite0(permissionOffset & permissionMask, permissionKey) + channel.getName().toLowerCase())
                .distance(channel.getMaxDistance())
                .messageCost(channel.getCostPerMessage())
                .delayMessage(channel.getDelayPerMessage())
                .showMessageCost(channel.showCostMessage())
                .mentionable(mentionableFlag != 0)
                .highlight(highlightFlag != 0)
                .build();

        // createChannel registers the channel before saveChannel persists it; both calls use the
        // same built instance.
        nChatAPI api = nChatAPI.getApi();
        api.createChannel(publicChannel);
        api.saveChannel(publicChannel);
    }

    public Channel channelByNameOrNickname(String nameOrNickname) {
        // Same null-on-miss contract as channelByName, but it also matches the channel's commands.
        return nChatAPI.getApi().getChannelByNameAndCommand(nameOrNickname).map(channelCache::cachedChannel).orElse(null);
    }

    public void loadChannel(File file) {
        // The checks run in order: null, then name length, then extension. Each throws
        // IllegalArgumentException with a decoded message before any file is copied.
        if (file == null) {
            throw new IllegalArgumentException(decodeSite1(nullFileMask & nullFileFlag, nullFileKey));
        }
        String fileName = file.getName();
        // Names no longer than minNameLength are rejected before the extension test, so a name too
        // short to hold the extension fails here.
        if (fileName.length() <= minNameLength) {
            throw new IllegalArgumentException(decodeSite2(nameShortMessageSeedInt, nameShortMessageKey ^ nameShortMessageSalt));
        }
        // The extension text is decoded on every call, not only on failure; after its first
        // decryption a returns it from decodedStrings.
        if (!fileName.endsWith(decodeSite3(extensionSeed, extensionKeyA ^ extensionKeyB))) {
            throw new IllegalArgumentException(decodeSite4(wrongExtensionSeed, nameShortMessageSeed));
        }
        // Copies the file into nChat's channel storage, then reloads every channel so the copy
        // takes effect.
        nChatAPI.getApi().internal().copyChannel(file);
        loadChannels();
    }

    public Channel channelByNickname(String nickname) {
        return nChatAPI.getApi().getChannelByCommand(nickname).map(channelCache::cachedChannel).orElse(null);
    }

    public void loadChannels() {
        // Reloads all channels, not just one; loadChannel and deleteChannel rely on this.
        nChatAPI.getApi().reloadChannels();
    }

    private static MethodType bootstrapType() {
        // The usual bootstrap shape, (Lookup, String, MethodType) returning Object, as
        // Linkage.site invokes it.
        return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 of Linkage.cells holds the bootstrap handle, separate from the call-site slots. A
        // failed lookup is stored as a LinkageError, and get rethrows it on every later call, so
        // the lookup is not retried.
        Linkage cell = Linkage.cells.get(1);
        if (cell == null) {
            try {
                cell = Linkage.keep(1, MethodHandles.lookup().findStatic(ChannelManagerImpl.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException throwable) {
                cell = Linkage.keep(1, null, Linkage.failure(throwable));
            } catch (LinkageError throwable) {
                cell = Linkage.keep(1, null, throwable);
            }
        }
        return (MethodHandle) cell.get();
    }

    private static Object bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
        try {
            // Looks up a static method of this class by a descriptor read at run time, then adapts
            // it with asType to the requested type. Wrapping it in a MutableCallSite gives
            // Linkage.site the CallSite it checks for.
            return new MutableCallSite(caller.findStatic(ChannelManagerImpl.class, new String(new byte[]{97, }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(
                    DescriptorTexts.resolve("", (byte) 118, 66), ChannelManagerImpl.class.getClassLoader())).asType(type));
        } catch (Exception exception) {
            // The message carries the requested name and type, and the original exception is kept
            // as the cause.
            throw new RuntimeException(LinkFailureTexts.fetch("", (byte) 118, 67) + name + LinkFailureDetailTexts.get("", (byte) 118, 70) + type.toString(), exception);
        }
    }

    /**
     * Immutable value-or-error record kept in a six-slot shared array: slot 1 holds the bootstrap
     * handle, and slots 0 and 2 to 5 hold the call sites of decodeSite0 to decodeSite4.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(6);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int index, Object value, LinkageError error) {
            // compareAndSet from null makes the first writer win when threads race. Reading the
            // slot back means a losing thread uses the winner's record, not its own.
            cells.compareAndSet(index, (Linkage) null, new Linkage(value, error));
            return cells.get(index);
        }

        Object get() {
            // A stored error takes precedence, so a failed link fails the same way each time it is
            // used.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object value = bootstrap.invokeWithArguments(args);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the MethodType the caller requested, and the linked target must match
                // it exactly or invokeExact would fail later.
                if (!((CallSite) value).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error throwable) {
                throw throwable;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Requires at least two parameters with a Lookup first. The identity handle then
                // casts the bootstrap result to the class in args[2].
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error throwable) {
                throw throwable;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException throwable) {
            LinkageError error;
            // A LinkageError cause is reused as it is. Otherwise the default
            // IncompatibleClassChangeError is replaced by the matching specific error; the three
            // exception types are distinct classes, so at most one replacement applies.
            if (throwable.getCause() instanceof LinkageError) {
                error = (LinkageError) throwable.getCause();
            } else {
                error = new IncompatibleClassChangeError(throwable.getMessage());
                if (throwable instanceof IllegalAccessException) {
                    error = new IllegalAccessError(throwable.getMessage());
                }
                if (throwable instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(throwable.getMessage());
                }
                if (throwable instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(throwable.getMessage());
                }
                // The cause is the exception's own cause if it has one, otherwise the exception
                // itself.
                error.initCause(throwable.getCause() == null ? throwable : throwable.getCause());
            }
            return error;
        }

        /**
         * Same unchecked throw as rethrow, used by the decodeSite methods to pass on whatever the
         * linked target throws.
         */
        static <E extends Throwable> RuntimeException pass(Throwable thrown) throws E {
            throw (E) thrown;
        }
    }

    // Decrypts and caches the string at the given index; the bootstrap method links to it by name.
    private static String a(int args, long initialkey) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        Cipher cipher;
        javax.crypto.SecretKeyFactory keyFactory;
        javax.crypto.SecretKey desKey;

        // The argument is XORed with 19 and then with the static block's constant before forming
        // the key. The key only matters on a slot's first call, because later calls for the same
        // index return the cached text whatever key they pass.
        initialkey = initialkey ^ 19;
        long cipherKey = initialkey ^ 0x72740d1103da9d47L;

        if (decodedStrings[args] == null) {
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Only failures in obtaining the cipher or key factory are wrapped here. Failures
                // in key generation, init or doFinal leave through the declared checked
                // exceptions.
                throw new RuntimeException(CipherFailureTexts.read("", (byte) 110, 68));
            }
            byte[] keyBytes = new byte[8];
            for (int i = 0; i < keyBytes.length; i++) {
                keyBytes[i] = (byte) (cipherKey << (i * 8) >>> 56);
            }
            byte[] ivBytes = new byte[8];

            desKey = keyFactory.generateSecret(new DESKeySpec(keyBytes));
            IvParameterSpec iv = new IvParameterSpec(ivBytes);

            cipher.init(Cipher.DECRYPT_MODE, desKey, iv);
            // Base64-decodes the stored entry, decrypts it and reads the bytes as UTF-8 before
            // caching.
            decodedStrings[args] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[args])), StandardCharsets.UTF_8);
        }
        return decodedStrings[args];
    }

    private static MethodType decodeSiteType() {
        // (int, long) returning String, matching a's parameters, which invokeExact in the
        // decodeSite methods depends on.
        return MethodType.methodType(String.class, new Class[]{int.class, long.class});
    }

    private static final String decodeSite0(int args, long initialKey) {
        Linkage cell = Linkage.cells.get(0);
        if (cell == null) {
            try {
                // Links slot 0 once; a LinkageError is cached in the slot so later calls rethrow
                // it instead of relinking.
                cell = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
            } catch (LinkageError throwable) {
                cell = Linkage.keep(0, null, throwable);
            }
        }
        try {
            // The String cast and the int and long arguments give invokeExact the exact (int,
            // long)String type it requires.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(args, initialKey);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static final String decodeSite1(int args, long initialKey) {
        // Same scheme as decodeSite0 with slot 2. Each site has its own slot, so linking one
        // leaves the others unlinked.
        Linkage cell = Linkage.cells.get(2);
        if (cell == null) {
            try {
                cell = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
            } catch (LinkageError throwable) {
                cell = Linkage.keep(2, null, throwable);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(args, initialKey);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static final String decodeSite2(int args, long initialKey) {
        // Same scheme with slot 3.
        Linkage cell = Linkage.cells.get(3);
        if (cell == null) {
            try {
                cell = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
            } catch (LinkageError throwable) {
                cell = Linkage.keep(3, null, throwable);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(args, initialKey);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static final String decodeSite3(int args, long initialKey) {
        // Same scheme with slot 4.
        Linkage cell = Linkage.cells.get(4);
        if (cell == null) {
            try {
                cell = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
            } catch (LinkageError throwable) {
                cell = Linkage.keep(4, null, throwable);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(args, initialKey);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static final String decodeSite4(int args, long initialKey) {
        // Same scheme with slot 5, the last of the six slots.
        Linkage cell = Linkage.cells.get(5);
        if (cell == null) {
            try {
                cell = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
            } catch (LinkageError throwable) {
                cell = Linkage.keep(5, null, throwable);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(args, initialKey);
        } catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    /**
     * These static fields are assigned after the static block in textual order, so the block
     * cannot use them. Only instance methods read them, and those run after class initialization.
     */
    private static int permissionMask = 0xffffffff >>> 32 | 0xffffffff << ((32 - 16) * -1);

    private static long permissionKey = Long.reverse(-1629479953614975759L);

    private static int permissionOffset = Integer.reverse(0);

    private static long nullFileKey = Long.reverse(-1629479953614975759L);

    private static int minNameLength = (128 >>> 229 | 128 << ~229 + 1) & ~0;

    private static int nameShortMessageSeedInt = Integer.reverse(1073741824);

    private static long nameShortMessageKey = Long.reverse(2405745312508988657L);

    private static long nameShortMessageSalt = Long.reverse(-4035225266123964416L);

    private static int extensionSeed = Integer.reverse(-1073741824);

    private static long extensionKeyA = Long.reverse(2405745312508988657L);

    private static long extensionKeyB = Long.reverse(-4035225266123964416L);

    private static int wrongExtensionSeed = Integer.reverse(536870912);

    private static long nameShortMessageSeed = Long.reverse(-1629479953614975759L);

    private static int nullFileMask = Integer.reverse(-2147483648);

    private static int nullFileFlag = 0xffffffff >>> (214 ^ 233) | 0xffffffff << (((214 ^ 233) - 32) * -1);

    /**
     * createChannel treats any nonzero value as enabling mentions.
     */
    private static int mentionableFlag = (536870912 >>> 29 | 536870912 << ~29 + 1) & ~0;

    /**
     * createChannel treats any nonzero value as enabling highlighting.
     */
    private static int highlightFlag = Integer.reverse(0);

    /**
     * Sets the length of createChannel's commands array, which must leave room after commandIndex
     * for the nickname.
     */
    private static int commandCount = Integer.reverse(-2147483648);

    /**
     * Position of the channel name in the commands array; the nickname goes in the slot after it.
     */
    private static int commandIndex = 0 >>> (31 ^ 79) | 0 << (((31 ^ 79) - 32) * -1);
}
