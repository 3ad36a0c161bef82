/*
 * Turns a player command whose first word names a chat channel into a chat message for that
 * channel. The command event is cancelled first; then the player's enabled state, the channel
 * block list and the channel cooldown are checked unless the player holds the channel's bypass
 * permission. A synthetic chat event is then fired so that other listeners can change or cancel
 * the text before the dispatcher sends it. The split pattern and the permission suffix are not
 * literals: they come from call sites, linked on first use, that decrypt Base64 data with a DES
 * key and cache the plain text per index.
 */
package com.prisarel.chat;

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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

/**
 * Registered as a Bukkit listener; the instance holds only the plugin reference, and every other
 * field is static and set once in the static initializer.
 */
public class CommandChatListener implements PluginRegistrar {

    private static int splitRegexKey;
    private static long splitKey;
    private static int permissionSiteKey;
    private static long permissionKey;
    private static long permissionKeyMask;

    /**
     * Gives access to the channel manager, enabled-player cache, user states, scheduler, server
     * and chat dispatcher that the command handler uses.
     */
    private final nChat plugin;

    private static long cipherKey;

    private static int cacheSize;

    private static int encodedCount;

    /**
     * Parallel to encodedStrings by index: a slot stays null until a(index, key) decrypts that
     * entry, and later calls return the stored string.
     */
    private static String[] cache;
    private static String[] encodedStrings;

    private static int minArgs;

    private static int commandIndex;

    private static int cancelFlag;
    private static int noPermissionArgs;
    private static int deniedArgCount;
    private static int noArgsCount;
    private static int argArraySize;
    private static int argIndex;
    private static int prefixLength;

    static {
        // Each x >>> n | x << -n rotates x right by n mod 32, so 262144 rotated by 18 gives
        // minArgs 1 and 2048 rotated by 43 (that is, by 11) gives prefixLength 1.
        // Integer.reverse(-2147483648) moves bit 31 to bit 0, giving 1 for cancelFlag and
        // noArgsCount.
        splitRegexKey = 0 >>> 30 | 0 << -30;
        splitKey = Long.reverse(-8443434008936673782L);
        minArgs = 262144 >>> 18 | 262144 << -18;
        commandIndex = 0 >>> 91 | 0 << -91;
        cancelFlag = Integer.reverse(-2147483648);
        permissionSiteKey = 131072 >>> 145 | 131072 << -145;
        permissionKey = Long.reverse(7985697431710895626L);
        permissionKeyMask = Long.reverse(-2017612633061982208L);
        noPermissionArgs = 0 >>> 169 | 0 << -169;
        deniedArgCount = 0 >>> 16 | 0 << -16;
        noArgsCount = Integer.reverse(-2147483648);
        argArraySize = 536870912 >>> 157 | 536870912 << -157;
        argIndex = 0 >>> 43 | 0 << -43;
        prefixLength = 2048 >>> 43 | 2048 << -43;
        // Integer.reverse(1073741824) moves bit 30 to bit 1, so both arrays get 2 slots. They must
        // be allocated before initEncodedStrings runs, or its stores would fail with a
        // NullPointerException.
        cacheSize = Integer.reverse(1073741824);
        encodedCount = Integer.reverse(1073741824);
        cache = new String[cacheSize];
        encodedStrings = new String[encodedCount];
        initEncodedStrings();
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        // Runs at HIGH priority and skips commands that an earlier listener has already cancelled.
        if (event.isCancelled()) {
            return;
        }
        String message = event.getMessage();
        // The whole message is lower-cased before splitting, so channel lookup ignores case. The
        // separator pattern is fetched through the slot-0 call site on every command.
        String[] args = message.toLowerCase().split(splitRegex(splitRegexKey, splitKey));
        if (args.length < minArgs) {
            return;
        }
        // args[0] is the first token as typed, including its leading command character, and this
        // is what the channel manager matches against.
        String commandName = args[commandIndex];
        plugin.getChannelManager().getChannelByCommand(commandName).ifPresent(channel -> {
            // Cancelled as soon as a channel matches, before any permission or state check, so the
            // command never reaches other command handlers even when the player is then refused.
            event.setCancelled(cancelFlag != 0);
            Player player = event.getPlayer();
            if (player == null) {
                return;
            }
            if (!plugin.getCache().isEnabled(player.getName())) {
                return;
            }
            UserChatState userChatState = UserChatState.of(plugin.getUserStates().getUserState(player));

            // The bypass node is the channel permission with a decrypted suffix appended. Holding
            // it skips the block and cooldown checks, but not the enabled check above.
            boolean hasBypassPermission = player.hasPermission(channel.getPermission() + permissionSuffix(permissionSiteKey, permissionKey ^ permissionKeyMask));
            if (!hasBypassPermission) {
                if (userChatState.isBlocked(channel)) {
                    player.sendMessage(ChatMessages.blockedMessage.format(new Object[noPermissionArgs]));
                    return;
                }
                if (ChannelCooldowns.instance.isOnCooldown(channel)) {
                    player.sendMessage(ChatMessages.cooldownMessage.format(new Object[deniedArgCount]));
                    return;
                }
            }

            // noArgsCount is 1, so a bare channel command with no text gets the usage message,
            // with the command name in argument slot 0.
            if (args.length == noArgsCount) {
                Object[] usageArgs = new Object[argArraySize];
                usageArgs[argIndex] = commandName.toLowerCase();
                player.sendMessage(ChatMessages.usageMessage.format(usageArgs));
                return;
            }

            // Skips the command token plus one separator character and keeps the original casing.
            // For "/g Hello there", commandName is "/g" (length 2), and substring(3) gives "Hello
            // there".
            String chatCommandMessage = message.substring(commandName.length() + prefixLength);
            boolean useAdventureLib = AdventureDetector.instance.isAvailable();
            // The Adventure flag is passed to the scheduler and reused as the chat event's async
            // flag. The task can run later, so it checks again that the player is online.
            plugin.getChatPluginInstance().schedule(useAdventureLib, () -> {
                if (!player.isOnline()) {
                    return;
                }
                AsyncPlayerChatEvent chatEvent = new AsyncPlayerChatEvent(useAdventureLib, player, chatCommandMessage, SynchronizedPlayerSet.create());
                // The event is registered with ChatMessageListener before it is fired. It is
                // dispatched only if it is still reported as ignored afterwards and the message
                // that listeners left behind is non-empty; that message and the format, possibly
                // changed by listeners, are what get sent.
                ChatMessageListener.ignoreEvent(chatEvent);
                plugin.getBukkitServer().getPluginManager().callEvent(chatEvent);
                String msg2 = chatEvent.getMessage();
                if (ChatMessageListener.isIgnored(chatEvent) && !msg2.isEmpty()) {
                    plugin.getChatDispatcher().dispatch(channel, player, userChatState, msg2, chatEvent.getFormat());
                }
            });
        });
    }

    /**
     * Bootstrap for the encrypted string call sites; links them to the static method named "a".
     */
    private static Object c(MethodHandles.Lookup lookup, String s, MethodType type) {
        // Looks up a static method of this class whose name and descriptor are built at runtime,
        // adapts it to the requested type and wraps it in a MutableCallSite. Any lookup failure
        // becomes a RuntimeException whose text includes the requested name and type.
        try {
            return new MutableCallSite(lookup.findStatic(CommandChatListener.class,
                    new String(new byte[] { 97 }, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorStringDecoder.decode("\u0135\u0157\u0159\u0139\u015d\u017c\u0174\u018a\u0176\u0145\u0183\u0179\u0187\u0181\u014a\u016f\u0191\u0190\u0188\u018e\u0188\u015d",
                    (byte) 71, 65), CommandChatListener.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(ErrorStringDecoder.decode("\u04ed\u04fa\u04f9\u04bc\u04fc\u04f8\u04f3\u04fc\u0507\u04f6\u04c3\u04f8\u04fe\u04f8\u050c\u04c8\u085b\u0850\u0851\u0859\u0841\u0868\u0869\u0869\u04dc",
                    (byte) 71, 67) + s + SeparatorStringDecoder.decode("\u04c4", (byte) 71, 68)
                    + type.toString(), e);
        }
    }

    /**
     * Bukkit calls the handler on this instance; the static string state is already set up by
     * class initialization.
     */
    public CommandChatListener(nChat plugin) {
        this.plugin = plugin;
    }

    /**
     * Decrypts and caches the string at the given index; looked up by name from {@link #c}.
     */
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Mixes the caller's key with fixed constants; a wrong key does not fail here but gives a
        // different DES key, and the decrypt below then usually fails on padding.
        long xorKey = key ^ 39L ^ 0x17917396f3f8f708L;
        if (cache[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] { 68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103 }, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[] { 68, 69, 83 }, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderA2.decode("\u04a2\u04af\u04ae\u0471\u04b1\u04ad\u04a8\u04b1\u04bc\u04ab\u0478\u04ad\u04b3\u04ad\u04c1\u047d\u0810\u0805\u0806\u080e\u07f6\u081d\u081e\u081e", (byte) 46, 68));
            }
            // Splits xorKey into 8 big-endian bytes: byte i is (xorKey << 8i) >>> 56, so
            // 0x0102030405060708 gives bytes 01 through 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (xorKey >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (xorKey << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE. The Base64 text from encodedStrings is decoded,
            // decrypted and read as UTF-8, and only the first result for each index is computed.
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            cache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return cache[index];
    }

    /**
     * Runs once from the static initializer and fills encodedStrings through the string decoders.
     * Any failure, checked or not, is rethrown unchanged, and because this happens during class
     * initialization it stops the class from loading.
     */
    private static void initEncodedStrings() {
        try {
            cipherKey = 5796422100317588342L;
            long key = cipherKey ^ 0x17917396f3f8f708L;
            Cipher cipher = Cipher.getInstance(new String(new byte[] { 68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103 }, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[] { 68, 69, 83 }, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int j = 1; j < 8; ++j) {
                keyBytes[j] = (byte) (key << j * 8 >>> 56);
            }
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The loop ends after batch 0, and case 0 fills both slots of encodedStrings.
            int batch = 0;
            while (batch < 1) {
                switch (batch) {
                    case 0: {
                        encodedStrings[0] = StringDecoderB.decode("\u0138\u0122\u0100\u0117\u0124\u0121\u00fc\u011f\u013a\u011f\u0122\u0113", (byte) 38, 66);
                        encodedStrings[1] = StringDecoderB3.decode("\u0488\u0482\u0476\u045c\u046c\u0471\u0482\u0486\u04a1\u04a9\u0472\u0489\u04a5\u0487\u04a0\u047e\u047b\u048a\u0485\u0485\u046b\u04a3\u047a\u047b", (byte) 38, 67);
                        break;
                    }
                    case 1: {
                        encodedStrings[0] = StringDecoderF2.decode("\u052c\u050e\u052e\u054a\u0558\u0556\u0534\u051f\u051e\u0556\u0557\u052a", (byte) 38, 70);
                        encodedStrings[1] = StringDecoderC3.decode("\u012c\u0126\u011a\u0100\u0110\u0115\u0126\u012a\u0145\u014d\u0117\u0138\u0140\u012b\u0128\u0120\u0111\u0151\u014f\u0137\u010f\u0157\u011e\u011f", (byte) 38, 66);
                        break;
                    }
                    case 2: {
                        encodedStrings[0] = StringDecoderB2.decode("\u0139\u0145\u0125\u0106\u0136\u00ff\u0149\u0141\u0118\u0119\u0138\u0106\u012a\u010c\u0150\u0153\u014e\u0141\u014b\u0136\u0110\u0147\u011e\u011f", (byte) 38, 65);
                        break;
                    }
                    case 4: {
                        encodedStrings[0] = StringDecoderG3.decode("\u0124\u011a\u0140\u0122\u00fa\u0126\u011e\u0124\u014c\u010c\u010a\u0146\u0124\u013d\u0132\u010d\u0113\u0126\u0129\u0149\u014e\u0147\u011e\u011f", (byte) 38, 66);
                        break;
                    }
                }
                ++batch;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Casting to the erased type T lets a checked Throwable be thrown without declaring it; the
     * RuntimeException return type only lets callers write "throw sneakyThrow(...)".
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * On first use, links slot 0 by running the bootstrap with a fixed name and the (int, long) ->
     * String type, then invokes the call site's target with n and l. A linking error is stored in
     * the slot and rethrown on every later call instead of retrying.
     */
    private static String splitRegex(int n, long l) {
        CallSiteCache cache = CallSiteCache.cells.get(0);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(0, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Caches in slot 1 a handle to the bootstrap method c, looked up with the
     * Lookup/String/MethodType signature. Reflection failures are turned into matching
     * LinkageErrors so that they are cached like the other slots.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(CommandChatListener.class, "c", CommandChatListener.bootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                cache = CallSiteCache.keep(1, null, CallSiteCache.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)cache.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] clsArray = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, clsArray);
    }

    private static MethodType decryptType() {
        Class<?>[] clsArray = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, clsArray);
    }

    /**
     * Works like splitRegex but uses slot 2. The command handler calls it with index 1 and
     * permissionKey ^ permissionKeyMask as the key.
     */
    private static String permissionSuffix(int n, long l) {
        CallSiteCache cache = CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            }
            catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(2, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)cache.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Holds either a linked value or the LinkageError from linking it. Slots 0 to 2 of cells
     * belong to splitRegex, bootstrapHandle and permissionSuffix respectively.
     */
    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * compareAndSet keeps the first entry stored, so when threads race, each caller returns
         * whichever entry won, not necessarily the one it built.
         */
        static CallSiteCache keep(int n, Object object, LinkageError linkageError) {
            cells.compareAndSet(n, null, new CallSiteCache(object, linkageError));
            return cells.get(n);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * objectArray is (lookup, name, type). The bootstrap result must be a CallSite whose
         * target type equals that type; any non-Error failure is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)object).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a handle with at least two parameters and Lookup first. It invokes the handle
         * and passes the result through an identity handle of the class in objectArray[2], which
         * checks or converts it to that type.
         */
        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A cause that is already a LinkageError is returned as is. Otherwise later checks
         * override earlier ones, so NoSuchMethodException becomes NoSuchMethodError, and any other
         * type stays an IncompatibleClassChangeError whose cause is the original cause or the
         * exception itself.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            IncompatibleClassChangeError incompatibleClassChangeError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                incompatibleClassChangeError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                incompatibleClassChangeError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                incompatibleClassChangeError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            incompatibleClassChangeError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return incompatibleClassChangeError;
        }

        /**
         * Same unchecked rethrow as sneakyThrow, used so that invokeExact failures leave the
         * call-site wrappers unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
