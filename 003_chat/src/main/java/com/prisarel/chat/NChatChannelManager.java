/*
 * Implements the Legendchat ChannelManagerBridge on top of nChatAPI. Each lookup asks nChatAPI for
 * a PublicChannel and turns it into a Legendchat Channel through channelRegistry.cachedChannel, or
 * returns null when nothing matches. Create, delete and load calls write through to nChatAPI and
 * then reload its channels. Permission and error text comes from the linkString methods, which
 * link a call site once per slot and keep it in CallSiteLinkage. The static block fills a string
 * table that method a decodes and caches by index.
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
import java.lang.invoke.MethodHandles.Lookup;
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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import static java.lang.invoke.MethodHandles.identity;
import static java.lang.invoke.MethodType.methodType;

/**
 * Holds no channel state of its own: every query goes to nChatAPI, and channel objects and the
 * default channel come from the LCBridgeImpl passed to the constructor.
 */
class NChatChannelManager implements ChannelManagerBridge {

    /**
     * Base64 text per index, filled by populateStringTable and read by method a; its length is
     * encryptedStringCount.
     */
    private static String[] encryptedStrings;

    /**
     * Cache for method a, indexed like encryptedStrings; a null slot means that index has not been
     * decoded yet.
     */
    private static String[] decryptedStrings;

    private static int encryptedStringCount;

    private static int decryptedStringCount;

    /**
     * Set at the start of populateStringTable and XORed with a fixed mask to form the 64-bit key
     * material.
     */
    private static long cipherKeySeed;

    /**
     * Shared with LCBridgeImpl; supplies the Channel instances, the channel cache and the default
     * channel this manager returns.
     */
    final LCBridgeImpl channelRegistry;

    private static void populateStringTable() {
        try {
            cipherKeySeed = 7843774291285802697L;
            // The eight key bytes are taken from this long, highest byte first.
            long fullKey = cipherKeySeed ^ 0xc5284b6fdde2b706L;
            Cipher cipher = Cipher.getInstance("");
            SecretKeyFactory skf = SecretKeyFactory.getInstance("");
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (fullKey >>> 56);
            for (int i = 1; i < 8; i++) {
                // Shifting left by i*8 and then right by 56 keeps byte i counted from the top. For
                // 0x0102030405060708 this gives 01, 02, and so on up to 08.
                keyBytes[i] = (byte) (fullKey << (i * 8) >>> 56);
            }
            SecretKey secretKey = skf.generateSecret(new DESKeySpec(keyBytes));
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
            // With opCount at 1 only case 0 runs, which fills indexes 0 to 4 of the table.
            int opCount = 1;
            for (int op = 0; op < opCount; op++) {
                switch (op) {
                    case 0:
                        encryptedStrings[0] = StringDecoder09.decrypt("", (byte) 15, 65);
                        encryptedStrings[1] = StringDecoder24.unscramble("", (byte) 15, 67);
                        encryptedStrings[2] = AliasStringDecoder.deobfuscate("", (byte) 15, 68);
                        encryptedStrings[3] = StringDecoder24.decode("", (byte) 15, 66);
                        encryptedStrings[4] = StringDecoder10Helper3.decrypt("", (byte) 15, 65);
                        break;
                    case 1:
                        encryptedStrings[0] = ChatStringDecoderHelper.reveal("", (byte) 15, 69);
                        encryptedStrings[1] = StringDecoder26.unmask("", (byte) 15, 70);
                        encryptedStrings[2] = StringDecoder07.decrypt("", (byte) 15, 65);
                        encryptedStrings[3] = StringDecoder07.deobfuscate("", (byte) 15, 68);
                        encryptedStrings[4] = StringDecoder07.unmask("", (byte) 15, 70);
                        break;
                    case 2:
                        encryptedStrings[0] = ConfigStringDecoder.decode("", (byte) 15, 66);
                        break;
                    case 4:
                        encryptedStrings[0] = CommandStringDecoder.reveal("", (byte) 15, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows any failure, checked or not, unchanged; because this runs from the static
            // block, class initialization then fails.
            throw sneakyThrow(thrown);
        }
    }

    // Decrypts and caches the string table entry at the given index; resolved by name from the call sites.
    private static String a(int opKey, long inKey) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The per-call long is mixed with two constants to rebuild the key. The cipher is set up
        // only on a cache miss.
        long keyA = (inKey ^ 0x60L) ^ 0xc5284b6fdde2b706L;
        // Decodes only on a cache miss. Later calls for the same index return the stored string.
        if (decryptedStrings[opKey] == null) {
            Cipher cipher;
            SecretKeyFactory skf;
            try {
                cipher = Cipher.getInstance("");
                skf = SecretKeyFactory.getInstance("");
            } catch (Exception e) {
                throw new RuntimeException(StringDecoder02.unmask("", (byte) 3, 70));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (keyA >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (keyA << i * 8 >>> 56);
            }
            SecretKey secretKey = skf.generateSecret(new DESKeySpec(keyBytes));
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(new byte[8]));
            // The table entry is Base64 text. It is decoded to bytes, run through the cipher and
            // read as UTF-8.
            byte[] encrypted = Base64.getDecoder().decode(encryptedStrings[opKey]);
            decryptedStrings[opKey] = new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
        }
        return decryptedStrings[opKey];
    }

    static {
        // Both arrays must be allocated before populateStringTable runs, because it writes into
        // encryptedStrings by index.
        NChatChannelManager.encryptedStringCount = 40960 >>> 109 | 40960 << (0 ^ -109);
        NChatChannelManager.decryptedStringCount = Integer.reverse(-1610612736);
        NChatChannelManager.encryptedStrings = new String[NChatChannelManager.encryptedStringCount];
        NChatChannelManager.decryptedStrings = new String[NChatChannelManager.decryptedStringCount];
        // Runs before the field initializers further down, since static initializers run in
        // textual order. Those fields are still zero here, and this call does not read them.
        NChatChannelManager.populateStringTable();
    }

    public boolean existsChannelByName(String s) {
        // Checks channel names only. Use existsChannelByNameOrNickname to also match command
        // aliases.
        return nChatAPI.getApi().hasChannelByName(s);
    }

    public Channel channelByName(String s) {
        Optional<PublicChannel> channel = nChatAPI.getApi().getChannelByName(s);
        // Copied into a local so the lambda captures the registry reference itself.
        LCBridgeImpl channelRegistry = this.channelRegistry;
        // An empty Optional becomes null, which the bridge returns for a missing channel.
        return (Channel) channel.map((publicChannel) -> {
            return channelRegistry.cachedChannel(publicChannel);
        }).orElse(null);
    }

    public Channel channelByNickname(String s) {
        // The Legendchat nickname maps to an nChat command, so the lookup is by command.
        Optional<PublicChannel> channel = nChatAPI.getApi().getChannelByCommand(s);
        LCBridgeImpl channelRegistry = this.channelRegistry;
        return (Channel) channel.map((publicChannel) -> {
            return channelRegistry.cachedChannel(publicChannel);
        }).orElse(null);
    }

    public List<Channel> channels() {
        // Returns a fresh ArrayList copied from the cache values. Changing the list does not
        // change the cache.
        return new ArrayList(this.channelRegistry.channelCache.values());
    }

    public void deleteChannel(Channel channel) {
        // An unknown name is skipped without error, but the reload below still runs.
        nChatAPI.getApi().getChannelByName(channel.getName()).ifPresent((nChannel) -> {
            nChatAPI.getApi().deleteChannel(nChannel);
        });
        // Reloads after deleting so nChat's loaded channels match what is stored.
        nChatAPI.getApi().reloadChannels();
    }

    public Channel channelByNameOrNickname(String s) {
        // One query that matches either the channel name or one of its commands.
        Optional<PublicChannel> find = nChatAPI.getApi().getChannelByNameAndCommand(s);
        LCBridgeImpl channelRegistry = this.channelRegistry;
        return (Channel) find.map((publicChannel) -> {
            return channelRegistry.cachedChannel(publicChannel);
        }).orElse(null);
    }

    public boolean existsChannelByNameOrNickname(String s) {
        return nChatAPI.getApi().hasChannelByNameAndCommand(s);
    }

    /**
     * The registry must be non-null, since every lookup and defaultChannel dereference it.
     */
    NChatChannelManager(LCBridgeImpl channelRegistry) {
        this.channelRegistry = channelRegistry;
    }

    public void createChannel(Channel channel) {
        PublicChannel.PublicChannelBuilder builder = PublicChannel.builder().name(channel.getName());
        // Array of commandArrayLength + 1 entries. The name goes in slot commandSlotInit and the
        // nickname in the next slot, so both work as commands.
        String[] commands = new String[NChatChannelManager.commandArrayLength + 1];
        commands[NChatChannelManager.commandSlotInit] = channel.getName();
        commands[NChatChannelManager.commandSlotInit + 1] = channel.getNickname();
        // The permission node is a linked prefix followed by the lowercased channel name.
        // Mentionable and highlight are true only when their int fields are non-zero. The other
        // settings are copied from the Legendchat channel.
        PublicChannel nChannel = builder.commands(commands).format(channel.getFormat()).permission(linkString0(NChatChannelManager.permissionSeed, NChatChannelManager.permissionKeyA ^ NChatChannelManager.permissionKeyB) + channel.getName().toLowerCase()).distance(channel.getMaxDistance()).messageCost(channel.getCostPerMessage()).delayMessage(channel.getDelayPerMessage()).showMessageCost(channel.showCostMessage()).mentionable(NChatChannelManager.mentionableFlag != 0).highlight(NChatChannelManager.highlightFlag != 0).build();
        nChatAPI api = nChatAPI.getApi();
        // Registers the channel first and then saves it.
        api.createChannel(nChannel);
        api.saveChannel(nChannel);
    }

    public void loadChannels() {
        // Always reloads all channels, not only changed ones.
        nChatAPI.getApi().reloadChannels();
    }

    public void loadChannel(File file) {
        if (file == null) {
            // Fails fast on null, before file.getName() could throw a NullPointerException.
            throw new IllegalArgumentException(linkString1(NChatChannelManager.nullFileSeed, NChatChannelManager.nullFileKeyA ^ NChatChannelManager.nullFileKeyB));
        }
        String fileName = file.getName();
        // Names whose length is at most minNameLength are rejected before the suffix check.
        if (fileName.length() <= NChatChannelManager.minNameLength) {
            throw new IllegalArgumentException(linkString2(NChatChannelManager.shortNameSeed, NChatChannelManager.shortNameKeyA ^ NChatChannelManager.shortNameKeyB));
        }
        // The required suffix is produced by linkString3; any other ending is rejected.
        if (!fileName.endsWith(linkString3(NChatChannelManager.extensionSeed & NChatChannelManager.extensionMask, NChatChannelManager.extensionKey))) {
            throw new IllegalArgumentException(linkString4(NChatChannelManager.extensionErrorSeed, NChatChannelManager.extensionErrorKeyA ^ NChatChannelManager.extensionErrorKeyB));
        }
        // Copies the file into nChat's channel storage, then reloads everything so the new channel
        // is loaded.
        nChatAPI.getApi().internal().copyChannel(file);
        this.loadChannels();
    }

    public Channel defaultChannel() {
        return ((LCBridgeImpl) this.channelRegistry).defaultChannel;
    }

    /**
     * Finds a static method of this class by a one-byte name and a descriptor string from a
     * helper. It adapts that method to the requested type and wraps it in a MutableCallSite. On
     * failure it throws a RuntimeException whose message includes the caller's method name and
     * type.
     */
    private static Object bootstrapCallSite(Lookup caller, String callerMethod, MethodType methodType) {
        try {
            return new MutableCallSite(caller.findStatic(NChatChannelManager.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder09.unscramble("", (byte) 35, 67), NChatChannelManager.class.getClassLoader())).asType(methodType));
        } catch (Exception e) {
            throw new RuntimeException(MethodTypeCodec.unmask("", (byte) 35, 70) + callerMethod + MessageDecoderHelper3.deobfuscate("", (byte) 35, 68) + methodType.toString(), e);
        }
    }

    /**
     * The unchecked cast lets any Throwable leave without a throws clause. It never returns; the
     * return type lets callers write throw sneakyThrow(x).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable e) throws T {
        throw (T) e;
    }

    // Lazily linked call site or handle, or the linkage error it failed with.
    private static final class CallSiteLinkage {
        /**
         * Six slots. Slot 1 holds the bootstrap handle, and slots 0 and 2 to 5 each belong to one
         * linkString method.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray(6);

        final Object value;

        final LinkageError error;

        CallSiteLinkage(Object val, LinkageError err) {
            this.value = val;
            this.error = err;
        }

        /**
         * compareAndSet keeps only the first value stored. A thread that loses the race uses the
         * winner's entry, so all callers share one result per slot.
         */
        static CallSiteLinkage keep(int i, Object val, LinkageError err) {
            cells.compareAndSet(i, null, new CallSiteLinkage(val, err));
            return cells.get(i);
        }

        /**
         * A stored failure is rethrown on every call, so a slot that failed to link keeps failing.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Accepts the result only if it is a CallSite whose target type equals args[2], the
         * requested MethodType. Errors pass through; other throwables are wrapped in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object output = bootstrap.invokeWithArguments(args);
                if (!(output instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) output).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return output;
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // The bootstrap must take at least two parameters with a Lookup first; otherwise
                // it fails before being invoked.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    // Passing the result through identity for the class in args[2] casts it to
                    // that type.
                    return identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
                }
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        /**
         * Turns a reflective exception into a LinkageError. A cause that is already a LinkageError
         * is returned as is.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            } else {
                // The default is IncompatibleClassChangeError. Each later check replaces it for
                // its own exception type, for example NoSuchMethodException becomes
                // NoSuchMethodError.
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

                // Uses the original cause if there is one, otherwise the reflective exception
                // itself.
                error.initCause(e.getCause() == null ? e : e.getCause());
                return error;
            }
        }

        /**
         * Same unchecked rethrow as sneakyThrow, used to pass target failures through unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable e) throws T {
            throw (T) e;
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Looked up once. After the first call, the handle or the failure is read from slot 1.
        CallSiteLinkage candidate = CallSiteLinkage.cells.get(1);
        if (candidate == null) {
            try {
                // Finds a static method of this class with the bootstrapType signature.
                MethodHandle target = MethodHandles.lookup().findStatic(NChatChannelManager.class, "", bootstrapType());
                candidate = CallSiteLinkage.keep(1, target, null);
            } catch (ReflectiveOperationException failure) {
                candidate = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(failure));
            } catch (LinkageError failure) {
                candidate = CallSiteLinkage.keep(1, null, failure);
            }
        }

        return (MethodHandle) candidate.get();
    }

    private static MethodType stringSiteType() {
        // The signature every linkString target must have: (int, long) returning String.
        // invokeExact needs this exact match.
        return methodType(String.class, new Class[]{Integer.TYPE, Long.TYPE});
    }

    private static MethodType bootstrapType() {
        // The usual invokedynamic bootstrap form: Lookup, name and MethodType, returning Object.
        return methodType(Object.class, new Class[]{Lookup.class, String.class, MethodType.class});
    }

    private static String linkString4(int a, long b) {
        // Slot 5 is linked on the first call only, and later calls reuse it.
        CallSiteLinkage candidate = CallSiteLinkage.cells.get(5);
        if (candidate == null) {
            try {
                // site() checks that the target type is stringSiteType, so the invokeExact below
                // matches.
                Object site = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                candidate = CallSiteLinkage.keep(5, site, null);
            } catch (LinkageError failure) {
                candidate = CallSiteLinkage.keep(5, null, failure);
            }
        }

        try {
            // Exceptions from the target are rethrown unchanged through pass.
            return (String) ((CallSite) candidate.get()).getTarget().invokeExact(a, b);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    private static String linkString3(int a, long b) {
        // Same linking as linkString4, but using slot 4. The loadChannel suffix check depends on
        // it.
        CallSiteLinkage candidate = CallSiteLinkage.cells.get(4);
        if (candidate == null) {
            try {
                Object site = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                candidate = CallSiteLinkage.keep(4, site, null);
            } catch (LinkageError failure) {
                candidate = CallSiteLinkage.keep(4, null, failure);
            }
        }

        try {
            return (String) ((CallSite) candidate.get()).getTarget().invokeExact(a, b);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    private static String linkString2(int a, long b) {
        // Same linking, using slot 3. It supplies the loadChannel error for a name that is too
        // short.
        CallSiteLinkage candidate = CallSiteLinkage.cells.get(3);
        if (candidate == null) {
            try {
                Object site = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                candidate = CallSiteLinkage.keep(3, site, null);
            } catch (LinkageError failure) {
                candidate = CallSiteLinkage.keep(3, null, failure);
            }
        }

        try {
            return (String) ((CallSite) candidate.get()).getTarget().invokeExact(a, b);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    private static String linkString1(int a, long b) {
        // Same linking, using slot 2. It supplies the loadChannel error for a null file.
        CallSiteLinkage candidate = CallSiteLinkage.cells.get(2);
        if (candidate == null) {
            try {
                Object site = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                candidate = CallSiteLinkage.keep(2, site, null);
            } catch (LinkageError failure) {
                candidate = CallSiteLinkage.keep(2, null, failure);
            }
        }

        try {
            return (String) ((CallSite) candidate.get()).getTarget().invokeExact(a, b);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    private static String linkString0(int a, long b) {
        // Same linking, using slot 0. It supplies the createChannel permission prefix.
        CallSiteLinkage candidate = CallSiteLinkage.cells.get(0);
        if (candidate == null) {
            try {
                Object site = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType());
                candidate = CallSiteLinkage.keep(0, site, null);
            } catch (LinkageError failure) {
                candidate = CallSiteLinkage.keep(0, null, failure);
            }
        }

        try {
            return (String) ((CallSite) candidate.get()).getTarget().invokeExact(a, b);
        } catch (Throwable failure) {
            throw CallSiteLinkage.pass(failure);
        }
    }

    /**
     * Used by createChannel, where the commands array has this length plus one.
     */
    private static int commandArrayLength = 2 >>> 161 | 2 << -161;

    /**
     * Slot where createChannel puts the channel name. The nickname goes one slot after it.
     */
    private static int commandSlotInit = (0 >>> 3 | 0 << ~3 + 1) & ~0;

    private static int permissionSeed = Integer.reverse(0);

    /**
     * XORed with permissionKeyB to form the long passed with permissionSeed to linkString0.
     */
    private static long permissionKeyA = Long.reverse(-1L - 7818681786682746057L);

    private static long permissionKeyB = Long.reverse(432345564227567615L + 1L);

    /**
     * Only compared with zero: non-zero means new channels are mentionable.
     */
    private static int mentionableFlag = Integer.reverse(Integer.MIN_VALUE);

    /**
     * Only compared with zero: non-zero turns on highlight for new channels.
     */
    private static int highlightFlag = Integer.reverse(0);

    private static int nullFileSeed = Integer.reverse(Integer.MIN_VALUE | 0);

    private static long nullFileKeyA = Long.reverse(-1L - 7818681786682746057L);

    private static long nullFileKeyB = Long.reverse(432345564227567615L + 1L);

    /**
     * loadChannel rejects any file name whose length is less than or equal to this value.
     */
    private static int minNameLength = (4096 >>> 42 | 4096 << -42) & ~0;

    private static int shortNameSeed = Integer.reverse(1073741824);

    private static long shortNameKeyA = Long.reverse(-7818681786682746058L);

    private static long shortNameKeyB = Long.reverse(432345564227567616L);

    private static int extensionSeed = Integer.reverse(-1073741824);

    /**
     * Combined with extensionSeed by bitwise AND to form the int argument to linkString3.
     */
    private static int extensionMask = Integer.reverse(-1);

    private static long extensionKey = Long.reverse(-7674566598606890186L);

    /**
     * With the XOR of the two keys below, these are the arguments linkString4 receives for the
     * wrong-suffix error.
     */
    private static int extensionErrorSeed = 1 >>> 222 | 1 << ~222 + 1;

    private static long extensionErrorKeyA = Long.reverse(-1L - 7818681786682746057L);

    private static long extensionErrorKeyB = Long.reverse(432345564227567615L + 1L);
}
