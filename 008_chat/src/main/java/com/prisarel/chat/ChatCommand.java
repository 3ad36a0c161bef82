/*
 * Runs a chat command that sends a player's message to the member selected in their chat state,
 * either to a player connected here or, through a session profile, to one on another proxy server.
 * execute checks the sender, permission, arguments and selection. It then fires an
 * AsyncPlayerChatEvent so listeners can edit the text, and passes the result to the plugin's
 * message router, inline or through the scheduler. The command name, alias, description,
 * permission and separator come from decodeStringN methods. These lazily link a call site through
 * bootstrap to the decrypting, caching method a(). All of that relies on the static initializer
 * having filled the constant fields and encodedStrings.
 */
package com.prisarel.chat;

import com.prisarel.chat.channel.PrivateChannel;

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
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatCommand extends ChatCommandBase<nChat> {
    public ChatCommand() {
        // The static initializer runs before any constructor, so every field passed here is
        // already set. keyA and keyLong use the same literals as altKey and timeKey, so this key
        // equals the one used for the permission check.
        super(decodeString3(zeroValue, keyA ^ keyLong));
        initialize();
        setCooldown(1.0);
        // Only the emptyIndex slot is filled; any other slots of the arraySize-long array stay
        // null.
        String[] aliases = new String[arraySize];
        aliases[emptyIndex] = decodeString4(lengthCode, cipherKey);
        setAliases(aliases);
        setDescription(decodeString5(highFlag & maskAll, mixKey));
    }

    @Override
    public void execute(ChatRecipient sender, String alias, String[] args) {
        // Later steps cast the sender to RemoteConnection and read its handle as a Bukkit Player,
        // so any other sender is turned away here.
        if (!(sender instanceof RemoteConnection)) {
            sender.sendMessage(MessageKey.ONLY_PLAYERS.format(new Object[noneIndex]));
            return;
        }
        // The permission node is decoded through call-site slot 0, and the name shown in the
        // refusal through slot 2.
        if (!sender.hasPermission(decodeString0(highBitMask, altKey ^ timeKey))) {
            Object[] permissionArgs = new Object[capacityCode];
            permissionArgs[zeroBits] = decodeString1(shiftMask, keyB);
            sender.sendMessage(MessageKey.NO_PERMISSION.format(permissionArgs));
            return;
        }

        RemoteConnection remote = (RemoteConnection) sender;
        // With no arguments the command only echoes the alias used. It is lowercased with
        // Locale.ENGLISH so the text does not change with the server's default locale.
        if (args.length == 0) {
            Object[] aliasArgs = new Object[minIntCode];
            aliasArgs[emptyCode] = alias.toLowerCase(Locale.ENGLISH);
            remote.sendMessage(MessageKey.CHANNEL_SELECTED.format(aliasArgs));
            return;
        }

        // The selected member lives on the sender's chat state. The branches below clear it
        // whenever the target proves unreachable, so the next use reports NO_CHANNEL until a
        // member is selected again.
        UserChatState userData = UserChatState.get(remote);
        ChannelMember selectedData = userData.getData().getMember();
        if (selectedData == null) {
            remote.sendMessage(MessageKey.NO_CHANNEL.format(new Object[zeroCode]));
            return;
        } else if (!userData.getData().isEnabled()) {
            remote.sendMessage(MessageKey.CHAT_DISABLED.format(new Object[noneCode]));
            return;
        }

        // A null receiver means the target is not connected to this server. Remote delivery is
        // tried only when the database mode equals permissionCode, a message listener exists and
        // it holds a session for the target's UUID.
        RemoteConnection receiver = plugin.getUserRegistry().get(selectedData.getUuid());
        if (receiver == null) {
            if (plugin.database().getMode() == permissionCode) {
                ChannelMessageListener channelMessageListener = plugin.getMessageListener();
                if (channelMessageListener != null) {
                    PlayerProfile profile = channelMessageListener.getSessions().get(selectedData.getUuid());
                    if (profile != null) {
                        PrivateChannel channel = plugin.getChannelManager().getChannel(remote, useSecondaryChannel != 0);
                        // An empty server list puts no limit on delivery. Otherwise the target's
                        // current server must equal one entry exactly, compared case-sensitively
                        // with String.equals.
                        String[] servers = channel.getProxyServers();
                        if (servers.length > 0) {
                            boolean send = false;
                            for (String server : servers) {
                                if (server.equals(profile.getServer())) {
                                    send = true;
                                    break;
                                }
                            }

                            // The target sits on a server outside the channel's list, so it is
                            // reported like an absent member and the selection is dropped.
                            if (!send) {
                                Object[] memberArgs = new Object[mainCode];
                                memberArgs[zeroIndexB] = selectedData.getName();
                                remote.sendMessage(MessageKey.NOT_MEMBER.format(memberArgs));
                                userData.getData().setMember(null);
                                return;
                            }
                        }

                        // The return keeps control from falling through to the NOT_MEMBER reply
                        // below once the message has been handed off.
                        sendChannelMessage(remote, userData, profile, args, alias, channel);
                        return;
                    }
                }
            }
            // Every other offline case ends here: no matching database mode, no listener, or no
            // session for the UUID.
            Object[] memberArgs = new Object[mainCode];
            memberArgs[zeroIndexB] = selectedData.getName();
            remote.sendMessage(MessageKey.NOT_MEMBER.format(memberArgs));
            userData.getData().setMember(null);
            return;
        }

        // args is non-empty here. Joining starts at startIndex with a separator decoded through
        // slot 3; for example, {"hi", "there"} from index 0 gives "hi", the separator, then
        // "there".
        String message = String.join(decodeString2(bufferCode, reverseKey), Arrays.copyOfRange(args, startIndex, args.length));
        // The text can still be empty, for instance when the only argument is an empty string.
        if (message.isEmpty()) {
            remote.sendMessage(MessageKey.EMPTY_MESSAGE.format(new Object[noArgsCode]));
            return;
        }

        // One flag sets both the event's async marker and whether the task runs inline or is
        // scheduled. Bukkit's callEvent throws IllegalStateException when that marker does not
        // match the thread firing the event.
        boolean async = ChannelFormatRules.instance.isAvailable();
        Runnable sender2 = () -> {
            final Player player = (Player) remote.getHandle();
            // The task may run later through the scheduler, so the sender's connection is checked
            // again when it actually runs.
            if (!remote.isConnected()) {
                return;
            }
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(
                    async,
                    player,
                    message,
                    SynchronizedPlayerSet.create()
            );
            // The event is marked through ChatMessageListener before firing, and the check after
            // firing reads that mark back. If the mark is gone, or a listener emptied the message,
            // nothing is sent.
            ChatMessageListener.ignoreEvent(event);
            if (plugin.getConfig().getSettingsRegistry() != null) {
                // The stored priority is the hash of the text as typed, taken before listeners can
                // rewrite it. It is set only when a settings registry is configured.
                userData.setPriority(message.hashCode());
            }
            plugin.getServer().getPluginManager().callEvent(event);
            String eventMessage = event.getMessage();
            if (!ChatMessageListener.isIgnored(event) || eventMessage.isEmpty()) {
                return;
            }
            PrivateChannel senderChannel = plugin.getChannelManager().getChannel(remote, channelOneFlag != 0);
            PrivateChannel receiverChannel = plugin.getChannelManager().getChannel(receiver, channelTwoFlag != 0);
            // The dispatched text is the message after all listeners ran, which is the same value
            // as eventMessage.
            plugin.getMessageRouter().dispatch(senderChannel, receiverChannel, player, (Player) receiver.getHandle(), event.getMessage());
        };
        // When async is true the task runs on the current thread. Otherwise it goes to the chat
        // plugin's scheduler with the secondaryFlag choice.
        if (async) {
            sender2.run();
        } else {
            plugin.getChatPluginInstance().schedule(secondaryFlag != 0, sender2);
        }
    }

    /**
     * Delivers to a target known only by its session profile on another proxy server, using the
     * channel the caller already checked. Unlike execute, it joins every argument, not a range
     * from startIndex.
     */
    private void sendChannelMessage(RemoteConnection remote, UserChatState userData, PlayerProfile profile, String[] args, String alias, PrivateChannel channel) {
        String message = String.join(decodeString6(flagMask, splitKey), args);
        if (message.isEmpty()) {
            remote.sendMessage(MessageKey.EMPTY_MESSAGE.format(new Object[zeroIndexC]));
            return;
        }

        boolean async = ChannelFormatRules.instance.isAvailable();
        Runnable sender = () -> {
            // Here the connection is checked before the handle is cast, so a disconnected sender
            // leaves before its Player handle is read.
            if (!remote.isConnected()) {
                return;
            }
            final Player player = (Player) remote.getHandle();
            AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(
                    async,
                    player,
                    message,
                    SynchronizedPlayerSet.create()
            );
            ChatMessageListener.ignoreEvent(event);
            if (plugin.getConfig().getSettingsRegistry() != null) {
                userData.setPriority(message.hashCode());
            }
            plugin.getServer().getPluginManager().callEvent(event);
            String eventMessage = event.getMessage();
            if (!ChatMessageListener.isIgnored(event) || eventMessage.isEmpty()) {
                return;
            }
            // Routing goes through the profile rather than a local receiver. The null and
            // zeroFlagB arguments are passed to dispatch as they stand.
            plugin.getMessageRouter().dispatch(channel, player, userData, profile, eventMessage, null, zeroFlagB);
        };
        if (async) {
            sender.run();
        } else {
            plugin.getChatPluginInstance().schedule(silentFlag != 0, sender);
        }
    }

    /**
     * Holds the decrypted text for each index. It is filled on first use by a() and read back on
     * later calls.
     */
    private static String[] decryptedCache;
    /**
     * Holds the Base64 ciphertext for each index. It is filled by initEncodedStrings and read by
     * a().
     */
    private static String[] encodedStrings;
    private static long seedValue;

    // Obfuscation constants used as indices, array sizes, flags and string keys
    private static int stringCount;
    /**
     * decodedCount sizes encodedStrings and stringCount sizes decryptedCache; a() reads both
     * arrays at the same index.
     */
    private static int decodedCount;
    private static int zeroIndex;
    private static long altKey;
    private static long timeKey;
    private static int shiftMask;
    private static long keyB;
    private static int zeroCode;
    private static int emptyCode;
    private static int noneCode;
    private static int lengthCode;

    private static long keyLong;
    /**
     * cipherKey, mixKey, keyB, reverseKey and splitKey are all Long.reverse of the same literal,
     * so they hold one value.
     */
    private static long cipherKey;
    private static int highFlag;
    private static int maskAll;
    private static int zeroBits;
    private static long mixKey;
    private static int arraySize;
    private static int emptyIndex;
    private static int useSecondaryChannel;
    private static int capacityCode;

    private static int permissionCode;
    private static int startIndex;
    private static int zeroValue;
    private static int noArgsCode;
    private static int bufferCode;
    private static int mainCode;
    private static int minIntCode;

    private static long keyA;
    private static long reverseKey;
    private static long splitKey;
    private static int silentFlag;
    private static int flagMask;

    private static int zeroFlagB;
    private static int zeroIndexB;
    private static int secondaryFlag;
    private static int zeroIndexC;
    private static int channelTwoFlag;

    private static int channelOneFlag;
    private static int noneIndex;
    private static int highBitMask;

    // Looked up by name from the bootstrap method; decrypts and caches the string at the given index
    private static String a(int encodedIndex, long xorKey) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The per-call key is XORed with two fixed constants; initEncodedStrings XORs its seed
        // with the same 64-bit constant.
        long keyValue = xorKey ^ 0x27L ^ 0x51d262681c64f6fcL;
        // Cipher and key are built only on a cache miss, so each index is decrypted at most once
        // per stored result.
        if (decryptedCache[encodedIndex] == null) {
            Cipher algorithm;
            SecretKeyFactory factory;
            try {
                algorithm = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderG3.decode("", (byte) 73, 65));
            }
            // The long is split into 8 big-endian bytes. Byte 0 is the top 8 bits; byte i is the
            // top 8 bits after shifting left by 8*i. For example, 0x0102030405060708 gives 01, 02,
            // 03 and so on up to 08.
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (keyValue >>> 56);
            int i = 1;
            while (i < 8) {
                keyBytes[i] = (byte) (keyValue << i * 8 >>> 56);
                i++;
            }
            // Mode 2 is Cipher.DECRYPT_MODE. The IV is 8 zero bytes, matching DES's 8-byte block.
            algorithm.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The entry is Base64-decoded, decrypted and read as UTF-8, then stored so later calls
            // with this index skip the cipher.
            decryptedCache[encodedIndex] = new String(algorithm.doFinal(Base64.getDecoder().decode(encodedStrings[encodedIndex])), StandardCharsets.UTF_8);
        }
        return decryptedCache[encodedIndex];
    }

    static {
        // Each int is either Integer.reverse of a literal or a rotation x >>> n | x << -n. Here ~n
        // + 1 equals -n, and Java masks the shift distance to n mod 32. Masking with ~0 changes
        // nothing, and fields built from literal 0 stay 0 either way.
        keyA = Long.reverse(3246645275616730584L);
        keyLong = Long.reverse(-2017612633061982208L);
        arraySize = 2048 >>> 171 | 2048 << ~171 + 1;
        emptyIndex = (0 >>> 216 | 0 << -216) & ~0;
        lengthCode = (16384 >>> 142 | 16384 << ~142 + 1) & ~0;
        cipherKey = Long.reverse(-3959114128176063016L);
        highFlag = Integer.reverse(1073741824);
        maskAll = Integer.reverse(-1);
        mixKey = Long.reverse(-3959114128176063016L);
        noneIndex = (0 >>> 42 | 0 << -42) & ~0;
        highBitMask = Integer.reverse(-1073741824);
        altKey = Long.reverse(3246645275616730584L);
        timeKey = Long.reverse(-2017612633061982208L);
        capacityCode = (256 >>> 104 | 256 << -104) & ~0;
        zeroBits = Integer.reverse(0);
        keyB = Long.reverse(-3959114128176063016L);
        zeroValue = Integer.reverse(0);
        shiftMask = 8388608 >>> 149 | 8388608 << -149;
        minIntCode = Integer.reverse(Integer.MIN_VALUE);
        emptyCode = 0 >>> 208 | 0 << ~208 + 1;
        zeroCode = (0 >>> 21 | 0 << ~21 + 1) & ~0;
        noneCode = (0 >>> 140 | 0 << ~140 + 1) & ~0;
        permissionCode = Integer.reverse(-1879048192);
        useSecondaryChannel = (134217728 >>> 219 | 134217728 << -219) & ~0;
        zeroIndex = Integer.reverse(0);
        mainCode = Integer.reverse(Integer.MIN_VALUE);
        zeroIndexB = Integer.reverse(0);
        bufferCode = (10240 >>> 235 | 10240 << -235) & ~0;
        reverseKey = Long.reverse(-3959114128176063016L);
        startIndex = Integer.reverse(0);
        noArgsCode = (0 >>> 231 | 0 << ~231 + 1) & ~0;
        secondaryFlag = (0 >>> 24 | 0 << -24) & ~0;
        flagMask = Integer.reverse(1610612736);
        splitKey = Long.reverse(-3959114128176063016L);
        zeroIndexC = Integer.reverse(0);
        silentFlag = Integer.reverse(0);
        zeroFlagB = Integer.reverse(0);
        channelOneFlag = Integer.reverse(0);
        channelTwoFlag = Integer.reverse(0);
        stringCount = 229376 >>> 239 | 229376 << -239;
        decodedCount = (229376 >>> 111 | 229376 << ~111 + 1) & ~0;
        // Both arrays must exist before initEncodedStrings writes into them, and before any
        // decodeStringN call reaches a().
        decryptedCache = new String[stringCount];
        encodedStrings = new String[decodedCount];
        initEncodedStrings();
    }

    private static void initEncodedStrings() {
        try {
            // The key bytes below are derived the same way as in a(), from this seed XORed with
            // the shared constant.
            seedValue = 1998379136898724020L;
            final long xorKey = seedValue ^ 0x51d262681c64f6fcL;
            Cipher algorithm = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (xorKey >>> 56);
            int i = 1;
            while (i < 8) {
                keyBytes[i] = (byte) (xorKey << i * 8 >>> 56);
                i++;
            }
            algorithm.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            // The switch fills encodedStrings slots from the decoder helpers, keyed by the loop
            // index.
            for (int index = 0; index < count; index++) {
                switch (index) {
                    case 0:
                        encodedStrings[0] = StringDecoderG3.decode("", (byte) 66, 65);
                        encodedStrings[1] = FormatStringDecoderA.restore("", (byte) 66, 70);
                        encodedStrings[2] = StringDecoderG3.decode("", (byte) 66, 65);
                        encodedStrings[3] = StringDecoderC3.unpack("", (byte) 66, 69);
                        encodedStrings[4] = BlockSource.unscramble("", (byte) 66, 67);
                        encodedStrings[5] = StringDecoderD.unscramble("", (byte) 66, 67);
                        encodedStrings[6] = StringDecoderC3.unscramble("", (byte) 66, 67);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoderD2.unscramble("", (byte) 66, 67);
                        encodedStrings[1] = StringDecoderD4.unmask("", (byte) 66, 66);
                        encodedStrings[2] = StringDecoderG3.decode("", (byte) 66, 65);
                        encodedStrings[3] = StringDecoderG.unpack("", (byte) 66, 69);
                        encodedStrings[4] = StringDecoderF.unpack("", (byte) 66, 69);
                        encodedStrings[5] = StringDecoderG.decode("", (byte) 66, 65);
                        encodedStrings[6] = StringDecoderD2.restore("", (byte) 66, 70);
                        break;
                    case 2:
                        encodedStrings[0] = StringDecoderC.decipher("", (byte) 66, 68);
                        break;
                    case 4:
                        encodedStrings[0] = CharDeobfuscator.decipher("", (byte) 66, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Failures are rethrown unchanged. Because this runs from the static initializer, the
            // JVM reports a non-Error as ExceptionInInitializerError and the class becomes
            // unusable.
            throw rethrow(thrown);
        }
    }

    /**
     * T is inferred as RuntimeException at the call site, so a checked Throwable passes through
     * without a throws clause. The declared return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Takes (Lookup, String, MethodType), matching bootstrapType. It finds a static method of this
     * class by a name built from bytes and a type parsed from a descriptor string, then adapts it
     * with asType to the requested type. The result is wrapped in a MutableCallSite.
     */
    private static java.lang.Object bootstrap(MethodHandles.Lookup lookup, java.lang.String name, MethodType type) {
        try {
            MethodType methodType = MethodType.fromMethodDescriptorString(StringDecoderE3.restore("", (byte) 117, 70), ChatCommand.class.getClassLoader());
            MethodHandle methodHandle = lookup.findStatic(ChatCommand.class, new String(new byte[]{97}, StandardCharsets.UTF_8), methodType);
            return new MutableCallSite(methodHandle.asType(type));
        } catch (java.lang.Exception e) {
            // The failure message carries the requested name and type, and the original exception
            // is kept as the cause.
            throw new RuntimeException(CharDeobfuscator.decipher("", (byte) 117, 68) + name
                    + StringDecoderB.decipher("", (byte) 117, 68) + type.toString(), e);
        }
    }

    // Lazily links and caches the call sites used to decode strings
    private static final class CallSiteLinkage {
        /**
         * Eight slots: slot 1 holds the bootstrap handle, and slots 0 and 2 to 7 hold one call
         * site for each decodeStringN.
         */
        private static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(8);
        private final Object value;
        private final LinkageError error;

        private CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            // compareAndSet keeps the first stored entry, so threads that race to link a slot all
            // get the same value or the same error.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            // A stored error is thrown again on every call, so a slot that failed to link is never
            // retried.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * args are (lookup, name, type). The result must be a CallSite whose target type equals
         * args[2], or linking fails. Errors pass unchanged and any other Throwable is wrapped in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle handle, Object... args) {
            try {
                Object value = handle.invokeWithArguments(args);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) value).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a handle with at least two parameters whose first is Lookup. Its result is
         * passed through an identity handle of the class in args[2].
         */
        static Object constant(MethodHandle handle, Object... args) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective failure to the matching LinkageError and falls back to
         * IncompatibleClassChangeError; later instanceof checks override earlier ones. A
         * LinkageError cause is returned as it is.
         */
        static LinkageError failure(ReflectiveOperationException e) {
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
            result.initCause(e.getCause() == null ? e : e.getCause());
            return result;
        }

        /**
         * Same unchecked rethrow as rethrow(), so invokeExact's checked Throwable leaves
         * decodeStringN without a throws clause.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * Links slot 0 on first use and stores either the call site or the LinkageError. invokeExact
     * needs the exact (int, long)String type, which the int and long parameters and the String
     * cast supply.
     */
    private static String decodeString0(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(0, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same pattern as decodeString0, on slot 2.
     */
    private static String decodeString1(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same pattern on slot 3; supplies the separator used when joining arguments in execute.
     */
    private static String decodeString2(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same pattern on slot 4; supplies the command name passed to the base constructor.
     */
    private static String decodeString3(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same pattern on slot 5; supplies the alias.
     */
    private static String decodeString4(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(5);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same pattern on slot 6; supplies the description.
     */
    private static String decodeString5(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(6);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * Same pattern on slot 7; supplies the separator used in sendChannelMessage.
     */
    private static String decodeString6(int index, long key) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(7);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(7, null, e);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * The call-site type every decodeStringN asks for. site() rejects any call site whose target
     * type differs from it.
     */
    private static MethodType decodeType() {
        Class[] values = {int.class, long.class};
        return MethodType.methodType(java.lang.String.class, values);
    }

    /**
     * The (Lookup, String, MethodType)Object signature that bootstrap declares.
     */
    private static MethodType bootstrapType() {
        Class[] values = {MethodHandles.Lookup.class, java.lang.String.class, MethodType.class};
        return MethodType.methodType(java.lang.Object.class, values);
    }

    /**
     * The handle is cached in slot 1. A reflective failure is converted by failure() and stored,
     * so every later caller gets the same error.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(ChatCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                linkage = CallSiteLinkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linkage.get();
    }
}
