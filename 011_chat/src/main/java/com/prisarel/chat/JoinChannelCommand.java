/*
 * Handles a chat command that moves a remote peer's focus to a named public channel. It first
 * checks the sender's type, the argument count, that the channel exists, and two rounds of
 * permissions built by appending suffixes to the channel's base permission. The command's own text
 * fragments, including its name, alias and usage, come from the decodeStringN helpers. Each helper
 * lazily links a CallSite in its own slot of CallSiteCache.cells and invokes it with an index and
 * a key. The target reads encryptedTexts and caches results in decryptedCache3, so the static
 * initializer must fill both arrays before any decode runs.
 */
package com.prisarel.chat;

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
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class JoinChannelCommand extends AbstractChatCommand<nChat> {
    /**
     * Each failing branch sends one message and returns, so at most one reply goes out per call,
     * and focus changes only when every check passes.
     */
    @Override
    protected void execute(CommandSender2 sender, String label, String[] args) {
        // Only RemoteChatPeer senders get past this point, because the final step casts the sender
        // to that type; any other sender gets ONLY_PLAYERS.
        if (!(sender instanceof RemoteChatPeer)) {
            sender.sendMessage(Messages.ONLY_PLAYERS.format(new Object[0]));
            return;
        }
        // Exactly one argument, the channel name, is accepted; zero, two or more arguments produce
        // a usage line made of a decoded head, the lowercased label and a decoded tail.
        if (args.length != 1) {
            // usageHeadMask is Integer.reverse(-1), which is -1, so the AND leaves usageHeadIndex
            // unchanged; the tail mask is -1 rotated by 56, which is also -1.
            sender.sendMessage(decodeString0(usageHeadIndex & usageHeadMask, usageHeadKey) + label.toLowerCase() + decodeString1(usageTailIndex & usageTailMask, usageTailKey));
            return;
        }
        // channelArgIndex is rotateRight(0, 217), which is 0, so this reads the single argument
        // checked above.
        String channelName = args[channelArgIndex];
        // The manager reached through cancelPublicMessage resolves the argument against channel
        // names and commands, and returns an empty Optional when nothing matches.
        Optional<PublicChannel> publicChannelOptional = cancelPublicMessage.getChannelManager().getChannelByNameAndCommand(channelName);
        if (!publicChannelOptional.isPresent()) {
            // The not-found reply carries a decoded fragment followed by the raw text the sender
            // typed; the key is the XOR of two constants, worked out on each call.
            sender.sendMessage(Messages.CHANNEL_NOT_FOUND.format(new Object[]{decodeString2(notFoundIndex, notFoundKeyA ^ notFoundKeyB), channelName}));
            return;
        }
        PublicChannel channel = publicChannelOptional.get();
        String channelPermission = channel.getPermission();

        // The sender passes this first gate by holding either of two permissions, each formed by
        // appending a different decoded suffix to the channel's base permission; if both are
        // missing, the reply names the base permission plus a third decoded suffix.
        if (!sender.hasPermission(channelPermission + decodeString3(anyPermissionIndexA, anyPermissionKeyA)) && !sender.hasPermission(channelPermission + decodeString4(anyPermissionIndexB, anyPermissionKeyB1 ^ anyPermissionKeyB2))) {
            sender.sendMessage(Messages.NO_PERMISSION.format(new Object[]{channelPermission + decodeString5(deniedIndexA & deniedMaskA, deniedKeyA)}));
            return;
        }

        // A second permission is required after the first gate, so a sender who clears the
        // either-or check can still be refused here, with its own decoded suffix in the reply.
        if (!sender.hasPermission(channelPermission + decodeString6(requiredPermissionIndex, requiredPermissionKeyA ^ requiredPermissionKeyB))) {
            sender.sendMessage(Messages.NO_PERMISSION.format(new Object[]{channelPermission + decodeString7(deniedIndexB, deniedKeyB1 ^ deniedKeyB2)}));
            return;
        }

        // The cast relies on the instanceof check at the top; the focus change goes to the state
        // object that ChannelManager.forPeer returns for this peer.
        ChannelManager.forPeer((RemoteChatPeer) sender).getState().setFocusedChannel(channel);
        // The confirmation uses channel.getName() rather than the typed argument, because the
        // lookup can match by command as well as by name.
        sender.sendMessage(Messages.CHANNEL_JOINED.format(new Object[]{channel.getName()}));
    }

    /**
     * These fields hold the int index and long key passed to each decode call; some calls combine
     * two of them with AND or XOR first. rotateRight uses only the low five bits of its distance,
     * so 67 acts as 3, and 24 rotated right by 3 gives 3.
     */
    private static int usageHeadIndex = Integer.rotateRight(24, 67);
    private static int usageHeadMask = Integer.reverse(-1);
    private static long usageHeadKey = Long.reverse(-2368102667072833398L);
    private static int usageTailIndex = Integer.reverse(536870912);
    private static int usageTailMask = Integer.rotateRight(-1, 56);
    private static long usageTailKey = Long.reverse(-2368102667072833398L);
    private static int channelArgIndex = Integer.rotateRight(0, 217);
    private static int notFoundIndex = Integer.rotateRight(20, 162);
    private static long notFoundKeyA = Long.reverse(-8132710190107068278L);
    private static long notFoundKeyB = Long.reverse(5764607523034234880L);
    private static int anyPermissionIndexA = Integer.rotateRight(196608, 79);
    private static long anyPermissionKeyA = Long.reverse(-2368102667072833398L);
    private static int anyPermissionIndexB = Integer.reverse(-536870912);
    private static long anyPermissionKeyB1 = Long.reverse(-8132710190107068278L);
    private static long anyPermissionKeyB2 = Long.reverse(5764607523034234880L);
    private static int deniedIndexA = Integer.rotateRight(262144, 79);
    private static int deniedMaskA = Integer.reverse(-1);
    private static long deniedKeyA = Long.reverse(-2368102667072833398L);
    private static int requiredPermissionIndex = Integer.rotateRight(2304, 136);
    private static long requiredPermissionKeyA = Long.reverse(-8132710190107068278L);
    private static long requiredPermissionKeyB = Long.reverse(5764607523034234880L);
    private static int deniedIndexB = Integer.reverse(1342177280);
    private static long deniedKeyB1 = Long.reverse(-8132710190107068278L);
    private static long deniedKeyB2 = Long.reverse(5764607523034234880L);
    private static int nameIndex = Integer.reverse(0);
    private static long nameKey = Long.reverse(-2368102667072833398L);
    private static int aliasIndex = Integer.reverse(Integer.MIN_VALUE);
    private static long aliasKeyA = Long.reverse(-8132710190107068278L);
    private static long aliasKeyB = Long.reverse(5764607523034234880L);
    private static int usageIndex = Integer.rotateRight(33554432, 120);
    private static long usageKeyA = Long.reverse(-8132710190107068278L);
    private static long usageKeyB = Long.reverse(5764607523034234880L);
    /**
     * cacheSize and encryptedArraySize come from the same expression, so the decrypted cache and
     * the encrypted table always have equal length and share indices.
     */
    private static int cacheSize = Integer.reverse(-805306368);
    private static int encryptedArraySize = Integer.reverse(-805306368);
    /**
     * Every slot starts null; a slot is filled the first time its index is decrypted and is then
     * reused.
     */
    private static String[] decryptedCache3;
    /**
     * Holds Base64 text per index, written once by initEncryptedStrings and read by the decryptor.
     */
    private static String[] encryptedTexts;
    /**
     * Set inside initEncryptedStrings, which XORs it with the same constant the decryptor mixes
     * into its own key.
     */
    private static long cipherKeyLong;

    /**
     * Called by createCallSite with a lookup, a name and the decode MethodType. It finds a static
     * method of this class, named by a one-byte array and typed by a descriptor parsed with this
     * class's loader, adapts it with asType, and wraps it in a MutableCallSite. Any failure
     * becomes a RuntimeException whose message includes the requested name and type.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(JoinChannelCommand.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(PlayerStrings.unscramble("", (byte) 118, 67), JoinChannelCommand.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(ServerStrings.translate("", (byte) 118, 68) + name + ConfigStrings.translate("", (byte) 118, 68) + type.toString(), e);
        }
    }

    static {
        // Both arrays must exist before initEncryptedStrings writes into encryptedTexts and before
        // any decode reaches the decryptor, so they are created at class initialization, ahead of
        // the constructor's decode calls.
        decryptedCache3 = new String[cacheSize];
        encryptedTexts = new String[encryptedArraySize];
        initEncryptedStrings();
    }

    /**
     * The constructor already needs decode cells 9, 10 and 11, so building the first instance
     * links those three call sites; enableAsync and the alias and usage setters act on the base
     * command.
     */
    public JoinChannelCommand() {
        super(decodeString8(nameIndex, nameKey));
        enableAsync();
        addAliases(new String[]{decodeString9(aliasIndex, aliasKeyA ^ aliasKeyB)});
        setUsage(decodeString10(usageIndex, usageKeyA ^ usageKeyB));
    }

    // Resolved by name from the bootstrap method; decrypts a string once and caches it.
    private static String a(int day, long keyLong) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is mixed with 0xa and with the constant initEncryptedStrings also uses,
        // then split into eight big-endian key bytes below.
        long mixedKey = keyLong ^ 0xaL ^ 0x9e56d13438f3a2b4L;
        // Only a null slot triggers decryption; later calls for the same index go straight to the
        // return. Two threads that reach an empty slot together may both decrypt it, and since
        // both work from the same input they store equal strings.
        if (decryptedCache3[day] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A failed lookup of the cipher or key factory is replaced by a RuntimeException
                // with a decoded message and no cause.
                throw new RuntimeException(FriendStrings.decode("", (byte) 113, 65));
            }
            byte[] key = new byte[8];
            // Byte 0 takes the top eight bits; the loop shifts left by 8*i, then right by 56, so
            // byte i holds the i-th byte from the top. For example, 0x0102030405060708 yields the
            // bytes 1 through 8 in order.
            key[0] = (byte) (int) (mixedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                key[i] = (byte) (int) (mixedKey << 8 * i >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, with an IvParameterSpec over a fresh eight-byte
            // array.
            cipher.init(2, factory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            // Base64 decoding comes before decryption, and the plaintext bytes are read as UTF-8;
            // a null entry in encryptedTexts for this index fails here, before anything is cached.
            decryptedCache3[day] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedTexts[day])), StandardCharsets.UTF_8);
        }
        return decryptedCache3[day];
    }

    /**
     * Fills encryptedTexts from the helper classes, after preparing a decrypting cipher from
     * cipherKeyLong with the same key-byte layout the decryptor uses.
     */
    private static void initEncryptedStrings() {
        try {
            cipherKeyLong = 5845653160050509041L;
            long key = cipherKeyLong ^ 0x9e56d13438f3a2b4L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << 8 * i >>> 56);
            }
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // The loop runs only with day equal to 0, so case 0 writes the entries at indices 0
            // through 10.
            for (int day = 0; day < 1; day++) {
                switch (day) {
                    case 0:
                        encryptedTexts[0] = MessageFormatterHelper.restore("", (byte) 109, 69);
                        encryptedTexts[1] = StringDecoderEHelper.decode("", (byte) 109, 65);
                        encryptedTexts[2] = ErrorStrings.unscramble("", (byte) 109, 67);
                        encryptedTexts[3] = StringDecoder16Helper.unscramble("", (byte) 109, 67);
                        encryptedTexts[4] = HelpStrings.decode("", (byte) 109, 65);
                        encryptedTexts[5] = MessageFormatterHelper.unscramble("", (byte) 109, 67);
                        encryptedTexts[6] = ChatChannelStrings.unmask("", (byte) 109, 66);
                        encryptedTexts[7] = PermissionStrings.restore("", (byte) 109, 69);
                        encryptedTexts[8] = SoundStrings.restore("", (byte) 109, 69);
                        encryptedTexts[9] = ChannelStrings.unscramble("", (byte) 109, 67);
                        encryptedTexts[10] = LabelStrings.unmask("", (byte) 109, 66);
                        break;
                    case 1:
                        encryptedTexts[0] = PermissionStrings.translate("", (byte) 109, 68);
                        encryptedTexts[1] = SoundStrings.unmask("", (byte) 109, 66);
                        encryptedTexts[2] = PermissionStrings.unmask("", (byte) 109, 66);
                        encryptedTexts[3] = ErrorMessageDecoder.translate("", (byte) 109, 68);
                        encryptedTexts[4] = DescriptorDecoder2.unmask("", (byte) 109, 66);
                        encryptedTexts[5] = TextStrings.translate("", (byte) 109, 68);
                        encryptedTexts[6] = StringDecoder3Helper.restore("", (byte) 109, 69);
                        encryptedTexts[7] = StringDecoderHelper.unscramble("", (byte) 109, 67);
                        encryptedTexts[8] = ExceptionMessages2.restore("", (byte) 109, 69);
                        encryptedTexts[9] = HelpStrings.reveal("", (byte) 109, 70);
                        encryptedTexts[10] = StringDecoder16Helper.decode("", (byte) 109, 65);
                        break;
                    case 2:
                        encryptedTexts[0] = ConfigStrings.unscramble("", (byte) 109, 67);
                        break;
                    case 4:
                        encryptedTexts[0] = PermissionStrings.unscramble("", (byte) 109, 67);
                        break;
                }
            }
        } catch (Throwable t) {
            // Any Throwable, checked ones included, is rethrown unchanged, so a failure here makes
            // class initialization fail.
            throw rethrow(t);
        }
    }

    /**
     * The unchecked cast to T lets a checked Throwable escape without a throws clause, and the
     * RuntimeException return type lets callers write throw rethrow(t) so the compiler treats the
     * branch as ending.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Each cell holds either a computed value or the LinkageError raised while computing it, so a
     * failure is cached and thrown again on every later call instead of being retried.
     */
    private static final class CallSiteCache {
        /**
         * Twelve slots: cell 1 holds the bootstrap handle, and cells 0 and 2 to 11 hold one call
         * site for each of the eleven decode helpers.
         */
        private static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(12);

        private final Object value;
        private final LinkageError error;

        private CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        private static CallSiteCache store(int index, Object value, LinkageError error) {
            // compareAndSet installs only into an empty slot, so when threads race, the first
            // stored result wins and each of them gets it back through the get that follows.
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        private Object get() {
            // A cached error is rethrown on every access, so a link that failed once keeps failing
            // in the same way.
            if (error != null) {
                throw error;
            }
            return value;
        }

        private static Object createCallSite(MethodHandle bootstrap, Object... args) {
            try {
                // args are the lookup, the name and the MethodType, in that order, matching
                // bootstrapType; the result must be a CallSite whose target type equals args[2]
                // exactly.
                Object caller = bootstrap.invokeWithArguments(args);
                if (!(caller instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) caller).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return caller;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                // Errors pass through unchanged; any other Throwable is wrapped in
                // BootstrapMethodError, a LinkageError, which is what the decode helpers catch and
                // cache.
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters and a Lookup first, invokes it, and
         * passes the result through an identity handle for the class in args[2], so a result of
         * the wrong type fails inside the try and comes out as BootstrapMethodError.
         */
        private static Object constantValue(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2) {
                    throw new BootstrapMethodError();
                }
                if (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError cause is returned as is. Otherwise IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException become their Error counterparts, and any
         * other reflective failure becomes IncompatibleClassChangeError.
         */
        private static LinkageError toLinkageError(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }

            LinkageError result = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                result = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(e.getMessage());
            }
            // The original cause is chained when there is one; otherwise the exception itself
            // becomes the cause.
            result.initCause(e.getCause() == null ? e : e.getCause());
            return result;
        }

        /**
         * Lets the Throwable from invokeExact leave the decode helpers unchanged, without wrapping
         * and without a throws clause.
         */
        private static <T extends Throwable> RuntimeException propagate(Throwable e) throws T {
            throw (T) e;
        }
    }

    /**
     * Uses cell 0. On first use it links a CallSite through bootstrapHandle and caches it, or
     * caches the LinkageError. createCallSite has already checked the target against decodeType,
     * which is the exact type invokeExact needs.
     */
    private static String decodeString0(int v, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(0);
        if (cache == null) {
            try {
                cache = CallSiteCache.store(0, CallSiteCache.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.store(0, null, e);
            }
        }

        CallSite site = (CallSite) cache.get();
        try {
            // The String cast together with the int and long arguments forms the call type that
            // invokeExact matches exactly against the target.
            return (String) site.getTarget().invokeExact(v, key);
        } catch (Throwable t) {
            throw CallSiteCache.propagate(t);
        }
    }

    /**
     * Cell 1 caches the bootstrap handle that every decode helper shares, so the reflective lookup
     * happens once; a ReflectiveOperationException is turned into a LinkageError so it can be
     * cached like the others.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                MethodHandle target = lookup.findStatic(JoinChannelCommand.class, "", bootstrapType());
                cache = CallSiteCache.store(1, target, null);
            } catch (ReflectiveOperationException e) {
                cache = CallSiteCache.store(1, null, CallSiteCache.toLinkageError(e));
            } catch (LinkageError e) {
                cache = CallSiteCache.store(1, null, e);
            }
        }
        return (MethodHandle) cache.get();
    }

    /**
     * Lookup, name and MethodType in, Object out: the shape of the three arguments createCallSite
     * passes.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * int and long in, String out: the target type every decode call site must have.
     */
    private static MethodType decodeType() {
        return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
    }

    /**
     * Works like decodeString0, on cell 2; this call site builds the usage tail.
     */
    private static String decodeString1(int v, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                cache = CallSiteCache.store(2, CallSiteCache.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.store(2, null, e);
            }
        }

        CallSite site = (CallSite) cache.get();
        try {
            return (String) site.getTarget().invokeExact(v, key);
        } catch (Throwable t) {
            throw CallSiteCache.propagate(t);
        }
    }

    /**
     * Cell 3; used for the fragment in the channel-not-found reply.
     */
    private static String decodeString2(int v, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(3);
        if (cache == null) {
            try {
                cache = CallSiteCache.store(3, CallSiteCache.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.store(3, null, e);
            }
        }

        CallSite site = (CallSite) cache.get();
        try {
            return (String) site.getTarget().invokeExact(v, key);
        } catch (Throwable t) {
            throw CallSiteCache.propagate(t);
        }
    }

    /**
     * Cell 4; the suffix for the first of the two alternative permissions.
     */
    private static String decodeString3(int v, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(4);
        if (cache == null) {
            try {
                cache = CallSiteCache.store(4, CallSiteCache.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.store(4, null, e);
            }
        }

        CallSite site = (CallSite) cache.get();
        try {
            return (String) site.getTarget().invokeExact(v, key);
        } catch (Throwable t) {
            throw CallSiteCache.propagate(t);
        }
    }

    /**
     * Cell 5; the suffix for the second alternative permission.
     */
    private static String decodeString4(int v, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(5);
        if (cache == null) {
            try {
                cache = CallSiteCache.store(5, CallSiteCache.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.store(5, null, e);
            }
        }

        CallSite site = (CallSite) cache.get();
        try {
            return (String) site.getTarget().invokeExact(v, key);
        } catch (Throwable t) {
            throw CallSiteCache.propagate(t);
        }
    }

    /**
     * Cell 6; the suffix shown when the first permission gate refuses the sender.
     */
    private static String decodeString5(int v, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(6);
        if (cache == null) {
            try {
                cache = CallSiteCache.store(6, CallSiteCache.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.store(6, null, e);
            }
        }

        CallSite site = (CallSite) cache.get();
        try {
            return (String) site.getTarget().invokeExact(v, key);
        } catch (Throwable t) {
            throw CallSiteCache.propagate(t);
        }
    }

    /**
     * Cell 7; the suffix for the required permission in the second gate.
     */
    private static String decodeString6(int v, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(7);
        if (cache == null) {
            try {
                cache = CallSiteCache.store(7, CallSiteCache.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.store(7, null, e);
            }
        }

        CallSite site = (CallSite) cache.get();
        try {
            return (String) site.getTarget().invokeExact(v, key);
        } catch (Throwable t) {
            throw CallSiteCache.propagate(t);
        }
    }

    /**
     * Cell 8; the suffix shown when the second gate refuses the sender.
     */
    private static String decodeString7(int v, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(8);
        if (cache == null) {
            try {
                cache = CallSiteCache.store(8, CallSiteCache.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.store(8, null, e);
            }
        }

        CallSite site = (CallSite) cache.get();
        try {
            return (String) site.getTarget().invokeExact(v, key);
        } catch (Throwable t) {
            throw CallSiteCache.propagate(t);
        }
    }

    /**
     * Cell 9; the command name passed to the base constructor.
     */
    private static String decodeString8(int v, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(9);
        if (cache == null) {
            try {
                cache = CallSiteCache.store(9, CallSiteCache.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.store(9, null, e);
            }
        }

        CallSite site = (CallSite) cache.get();
        try {
            return (String) site.getTarget().invokeExact(v, key);
        } catch (Throwable t) {
            throw CallSiteCache.propagate(t);
        }
    }

    /**
     * Cell 10; the single alias registered in the constructor.
     */
    private static String decodeString9(int v, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(10);
        if (cache == null) {
            try {
                cache = CallSiteCache.store(10, CallSiteCache.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.store(10, null, e);
            }
        }

        CallSite site = (CallSite) cache.get();
        try {
            return (String) site.getTarget().invokeExact(v, key);
        } catch (Throwable t) {
            throw CallSiteCache.propagate(t);
        }
    }

    /**
     * Cell 11, the last of the twelve slots; the usage text set in the constructor.
     */
    private static String decodeString10(int v, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(11);
        if (cache == null) {
            try {
                cache = CallSiteCache.store(11, CallSiteCache.createCallSite(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.store(11, null, e);
            }
        }

        CallSite site = (CallSite) cache.get();
        try {
            return (String) site.getTarget().invokeExact(v, key);
        } catch (Throwable t) {
            throw CallSiteCache.propagate(t);
        }
    }
}
