/*
 * Turns a chat-channel command into a channel chat message. A command preprocess event is
 * lowercased and split, and its first token is looked up as a channel command. A match cancels the
 * command, checks the player's cache freshness and permission, and either shows usage or schedules
 * a new AsyncPlayerChatEvent carrying the rest of the text. After other listeners handle that
 * event, its message and format go to the chat listener's public send. The separator and
 * permission suffix come from a lazily linked call site to a cached decrypting lookup; static
 * state is set once when the class loads.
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

// Not registered, as in every part (no start of 001/004/006/007/008/011 registers it or a copy): the
// channel commands are real commands (ChannelSaver.addChannel -> ChannelCommand.dispatch), and this
// listener would cancel each of them (cancelFlag 1) before the command map runs it, answering a bare
// one with the usage instead of ChannelCommand's focus.
public class ChannelCommandListener implements PluginRegistrar {

    /**
     * Supplies the channel registry, cache holder, event bus, runtime and chat listener; the
     * scheduled task also casts it to BukkitChatBootstrap to reach the plugin manager.
     */
    private final nChat plugin;

    /**
     * HIGH runs after LOWEST, LOW and NORMAL handlers, so a cancel set by any of them is seen by
     * the check below and this handler does nothing.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerCommand(PlayerCommandPreprocessEvent e) {
        if (e.isCancelled()) {
            return;
        }

        String message = e.getMessage();
        // The whole message is lowercased before splitting, so the token matched against channel
        // commands is lowercase, while the original message keeps its case for the chat text.
        String[] partsMessage = message.toLowerCase().split(decodeSiteA(separatorSeed, separatorKey));
        // Messages that split into too few parts are left alone and run as ordinary commands.
        if (partsMessage.length < minCommandLength) {
            return;
        }
        String command = partsMessage[commandIndex];

        // When no channel owns the token, the event is not touched at all.
        plugin.getChannelRegistry().getChannelByCommand(command).ifPresent(channel -> {
            // The cancel happens before the null, freshness and permission checks, so the command
            // stays cancelled even when one of those checks ends handling early.
            e.setCancelled(cancelFlag != 0);

            Player player = e.getPlayer();
            if (player == null) {
                return;
            }
            // A player already in the cache holder (seen within its expiry) is ignored, as the chat
            // listener does. The cancel above has already been applied by this point.
            if (!plugin.getCacheHolder().isFresh(player.getName())) {
                return;
            }

            // The session from the event bus is used for the restricted-channel check and is
            // passed on to the public send.
            MoneyCharge chatSession = MoneyCharge.requireInstance(plugin
                    .getEventBus()
                    .getPlayerByObject(player));
            // The node checked is the channel's permission plus a suffix from decodeSiteB. Only
            // players without it reach the two checks below, and the restricted check comes before
            // the blocked check.
            if (!player.hasPermission(channel.getPermission() + decodeSiteB(permissionSeedA & permissionSeedB, permissionKey))) {
                if (chatSession.hasChannel(channel)) {
                    player.sendMessage(Messages.CHANNEL_RESTRICTED.format(new Object[noArgsCount]));
                    return;
                }
                if (ChannelMessageSender.INSTANCE.isChannelBlocked(channel)) {
                    player.sendMessage(Messages.CHANNEL_BLOCKED.format(new Object[noPermissionArgsCount]));
                    return;
                }
            }
            // When the split yields exactly argumentCountLimit parts, the player gets the usage
            // text with the command in slot argIndex, and nothing is sent.
            if (partsMessage.length == argumentCountLimit) {
                Object[] args = new Object[argArrayLength];
                args[argIndex] = command.toLowerCase();
                player.sendMessage(Messages.CHANNEL_USAGE.format(args));
                return;
            }
            // The text is cut from the original message at command length plus messageOffset. For
            // "/G Hi", the token is "/g", which has length 2, so the cut starts at index 2 +
            // messageOffset and the case of "Hi" is kept.
            var msg = message.substring(command.length() + messageOffset);
            // The flag is read once and given both to schedule and to the event's constructor, so
            // the event's declared asynchrony matches the way it is scheduled.
            var async = ChannelRegistry.asyncChat.isEnabled();
            plugin.getRuntime().schedule(async, () -> {
                // The player may log out between scheduling and running, so no event is fired for
                // an offline player.
                if (!player.isOnline()) {
                    return;
                }

                // The event gets a fresh recipient set and is handed to ChatListener.rememberEvent
                // before it is fired.
                var event = new AsyncPlayerChatEvent(async, player, msg, SynchronizedPlayerSet.create());
                ChatListener.rememberEvent(event);
                ((BukkitChatBootstrap) plugin).getScheduler().getPluginManager().callEvent(event);

                // The message is read after all listeners ran, so any edits they made are what
                // gets sent.
                var legacyMsg = event.getMessage();
                // Sending goes ahead only when shouldCancel reports true for the event and the
                // final text is non-empty.
                if (!ChatListener.shouldCancel(event) || legacyMsg.isEmpty()) {
                    return;
                }

                // The format passed on is the event's format after the listeners ran.
                plugin.getChatListener().sendPublicChatDefault(channel, player, chatSession, legacyMsg,
                        event.getFormat());
            });
        });
    }

    /**
     * Only stores the plugin; the handler relies on it being non-null.
     */
    public ChannelCommandListener(nChat plugin) {
        this.plugin = plugin;
    }

    private static long cipherKey;
    /**
     * Holds Base64 ciphertext by index. It is filled by loadEncodedStrings and read by a, which
     * uses the same index as decodedStrings.
     */
    private static String[] encodedStrings;
    private static int encodedStringCapacity;
    /**
     * Per-index cache of the text decrypted by a; a null entry means the index has not been
     * decoded yet.
     */
    private static String[] decodedStrings;
    private static int decodedCacheCapacity;
    private static long separatorKey;
    private static int separatorSeed;
    private static int commandIndex;
    private static int minCommandLength;

    private static int cancelFlag;

    private static long permissionKey;
    private static int permissionSeedA;
    private static int permissionSeedB;
    private static int noArgsCount;

    private static int noPermissionArgsCount;
    private static int argumentCountLimit;
    private static int argArrayLength;
    private static int argIndex;
    private static int messageOffset;

    static {
        // Every count and index is assigned before the two arrays are created, and the arrays
        // exist before loadEncodedStrings writes into encodedStrings, so this order must be kept.
        separatorSeed = Integer.reverse(0);
        separatorKey = Long.reverse(-6372619296874529200L);
        commandIndex = 0 >>> 218 | 0 << ~218 + 1;
        minCommandLength = (1<<29) >>> 61 | (1<<29) << ~61 + 1;
        cancelFlag = (1<<19) >>> 179 | (1<<19) << ~179 + 1;
        permissionSeedA = Integer.reverse(Integer.MIN_VALUE);
        permissionSeedB = Integer.reverse(-1);
        permissionKey = Long.reverse(-6372619296874529200L);
        noArgsCount = Integer.reverse(0);
        noPermissionArgsCount = Integer.reverse(0);
        argumentCountLimit = (1<<18) >>> 50 | (1<<18) << ~50 + 1;
        argArrayLength = (1<<8) >>> 104 | (1<<8) << -104;
        argIndex = 0 >>> 59 | 0 << ~59 + 1;
        messageOffset = (1<<25) >>> 25 | (1<<25) << ~25 + 1;
        decodedCacheCapacity = Integer.reverse(1 << 30);
        encodedStringCapacity = (1<<14) >>> 205 | (1<<14) << ~205 + 1;
        decodedStrings = new String[decodedCacheCapacity];
        encodedStrings = new String[encodedStringCapacity];
        loadEncodedStrings();
    }

    private static void loadEncodedStrings() {
        try {
            // The password is the stored long XORed with the same constant that a applies, so both
            // places turn a long into key material the same way.
            cipherKey = 756181540330271210L;
            long passwordKey = cipherKey ^ 0x8e98710bbe7d1fa3L;
            Cipher cipher;
            SecretKeyFactory factory;
            cipher = Cipher.getInstance(new String(new byte[]{(byte) (28 + 40), (byte) (4 + 65),
                    (byte) (75 + 8), (byte) (20 + 27), (byte) (10 + 57), (byte) (8 + 58), (byte) (40 + 27),
                    (byte) (35 + 12), (byte) (76 + 4), 75, (byte) (56 + 11), (byte) (32 + 51), (byte) (31 + 22),
                    (byte) (14 + 66), 97, (byte) (54 + 46), (byte) (22 + 78), (byte) (23 + 82), (byte) (17 + 93),
                    (byte) (4 + 99)}, StandardCharsets.UTF_8));
            factory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (23 + 45), 69, 83},
                    StandardCharsets.UTF_8));

            // The key bytes are big-endian: byte i takes bits 63-8i down to 56-8i, so the long
            // 0x0102030405060708 becomes the bytes 01 through 08.
            byte[] keyBytes = new byte[8];
            for (int i = 0; i < keyBytes.length; ++i) {
                keyBytes[i] = ((byte) (0xFFL & (passwordKey >>> (8 * (7 - i)))));
            }

            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));

            // With indices at 1, the loop runs only for i = 0, so the case 0 branch supplies both
            // entries.
            var indices = 1;
            for (int i = 0; i < indices; i++) {
                switch (i) {
                    case 2 -> encodedStrings[0] = StringDecryptorE.decrypt("\u0513\u0518\u04ff\u0543\u0512\u053e\u0510\u0526\u0534\u051d\u0539\u053e\u050b\u0505\u0524\u0503\u0531\u0547\u0544\u0541\u0514\u052f\u0531\u0522\u0522\u0548\u0544\u0546\u0517\u0527\u052f\u0561", (byte) 92, 67);
                    case 4 -> encodedStrings[0] = StringDecoder5.decode("\u01af\u016d\u017d\u016e\u017d\u018e\u01a4\u01b8\u0184\u01a5\u0182\u017f", (byte) 92, 66);
                    case 1 -> {
                        encodedStrings[0] = ChatLiterals.unscramble("\u058b\u0563\u0571\u054e\u0589\u058b\u0550\u0563\u058d\u056f\u057b\u0560", (byte) 92, 70);
                        encodedStrings[1] = StringDecoderB.unscramble("\u0586\u0587\u0586\u0571\u0585\u0586\u057f\u058d\u0564\u056a\u056b\u055c\u0597\u056d\u0571\u055c\u056c\u0598\u0563\u0582\u057a\u0594\u056b\u056c", (byte) 92, 70);
                    }
                    case 0 -> {
                        encodedStrings[0] = ModeStrings.decode("\u0182\u01a7\u018f\u01a4\u016f\u018f\u016c\u01b1\u0170\u0193\u01ac\u017f", (byte) 92, 66);
                        encodedStrings[1] = ByteStringCodecSix.unscramble("\u0586\u0587\u0586\u0571\u0585\u0586\u057f\u058d\u0564\u056a\u056d\u0592\u0555\u059b\u059a\u057a\u0571\u0571\u059d\u059e\u0570\u056e\u056b\u056c", (byte) 92, 70);
                    }
                    default -> {
                    }
                }
            }
        } catch (Throwable t) {
            // The throwable leaves unwrapped through rethrow; because it escapes a static
            // initializer, the JVM reports any non-Error as an ExceptionInInitializerError.
            throw rethrow(t);
        }
    }

    // Looked up by name "a" from the bootstrap method c.
    private static String a(int index, long offset) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Once an index is cached, later calls return the cached text and the key argument has no
        // effect. The key is the argument XORed with 0xF and then with the constant.
        offset = offset ^ 0xFL;
        long key = offset ^ 0x8e98710bbe7d1fa3L;
        String oldEnc = decodedStrings[index];
        if (oldEnc != null) {
            return oldEnc;
        }
        Cipher cipher;
        SecretKeyFactory factory;
        try {
            cipher = Cipher.getInstance(new String(new byte[]{(byte) (19 + 49), (byte) (30 + 39),
                    (byte) (21 + 62), (byte) (39 + 8), (byte) (65 + 2), (byte) (21 + 45), (byte) (5 + 62),
                    (byte) (46 + 1), (byte) (58 + 22), (byte) (11 + 64), (byte) (34 + 33), (byte) (51 + 32), 53,
                    (byte) (7 + 73), (byte) (82 + 15), (byte) (47 + 53), 100, (byte) (43 + 62), (byte) (68 + 42),
                    (byte) (26 + 77)}, StandardCharsets.UTF_8));
            factory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte) (35 + 48)},
                    StandardCharsets.UTF_8));
        } catch (Exception e) {
            // A failure to get the cipher or key factory becomes an unchecked exception.
            throw new RuntimeException(StringDecoderN.decode("\u0184\u0191\u0190\u0153\u0193\u018f\u018a\u0193\u019e\u018d\u015a\u018f\u0195\u018f\u01a3\u015f\u04f2\u04e7\u04e8\u04f0\u04d8\u04ff\u0500\u0500", (byte) 81, 66));
        }
        byte[] keyBytes = new byte[8];
        for (int i = 0; i < keyBytes.length; ++i) {
            keyBytes[i] = ((byte) (0xFFL & (key >>> (8 * (7 - i)))));
        }
        cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)),
                new IvParameterSpec(new byte[8]));
        // The stored Base64 text is decoded, decrypted with a DES key built from the derived long,
        // read as UTF-8, and cached before it is returned.
        decodedStrings[index] = new String(cipher.doFinal(
                java.util.Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        return decodedStrings[index];
    }

    // Bootstrap that links a call site to the string decoder a; looked up by name "c".
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // The found method is adapted with asType to the caller's requested type and wrapped
            // in a MutableCallSite, so site() can check the target type against it.
            return new MutableCallSite(lookup.findStatic(ChannelCommandListener.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecryptorE.decode("\u0151\u0173\u0175\u0155\u0179\u0198\u0190\u01a6\u0192\u0161\u019f\u0195\u01a3\u019d\u0166\u018b\u01ad\u01ac\u01a4\u01aa\u01a4\u0179",
                    (byte) 85, 66), ChannelCommandListener.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // The error message carries the requested name and type; the name is not used anywhere
            // else here.
            throw new RuntimeException(BootstrapStrings.decode("\u018c\u0199\u0198\u015b\u019b\u0197\u0192\u019b\u01a6\u0195\u0162\u0197\u019d\u0197\u01ab\u0167\u04fa\u04ef\u04f0\u04f8\u04e0\u0507\u0508\u0508\u017b",
                    (byte) 85, 66) + name + ByteStringCodecSix.unmask("\u054b", (byte) 85, 69)
                    + type.toString(), e);
        }
    }

    /**
     * The unchecked cast to T is erased, so any throwable, checked or not, is thrown as-is. The
     * return type lets callers write "throw rethrow(t)" so the compiler sees the path end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Each cell records one linking outcome, either a value or a LinkageError. Cell 0 serves
     * decodeSiteA, cell 1 holds the bootstrap handle and cell 2 serves decodeSiteB.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int id, Object value, LinkageError error) {
            // compareAndSet lets only the first outcome stick; a losing thread reads back the
            // stored one, so every caller sees the same result, including a stored error.
            cells.compareAndSet(id, null, new CallSiteLinkage(value, error));
            return cells.get(id);
        }

        /**
         * A stored error is thrown again on every call, so a failed link is never retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The bootstrap result must be a CallSite whose target type equals the requested
         * MethodType. Errors pass through unchanged and other throwables become
         * BootstrapMethodError.
         */
        static Object site(MethodHandle target, Object... parameters) {
            try {
                Object node = target.invokeWithArguments(parameters);
                if (!(node instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) node).getTarget().type().equals(parameters[2])) {
                    throw new WrongMethodTypeException();
                }
                return node;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * The target must take a Lookup first and at least two parameters. Its result is passed
         * through an identity handle for the class in parameters[2], which casts it to that class
         * and fails if it does not fit.
         */
        static Object constant(MethodHandle target, Object... parameters) {
            try {
                if (target.type().parameterCount() < 2 || target.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) parameters[2]).invoke(target.invokeWithArguments(parameters));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError cause is returned unchanged. Otherwise the exception type picks the error
         * (IllegalAccessError, NoSuchMethodError, NoSuchFieldError, or else
         * IncompatibleClassChangeError), and the original cause, or the exception itself, is
         * attached.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError linkageError = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(e.getMessage());
            }
            linkageError.initCause(e.getCause() == null ? e : e.getCause());
            return linkageError;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    /**
     * This must match c's exact signature, (Lookup, String, MethodType) returning Object, or
     * findStatic fails.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The handle is looked up once and kept in cell 1; a lookup failure is kept there too and
     * thrown on every later call.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChannelCommandListener.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                linked = CallSiteLinkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The call site's target must have exactly this (int, long) to String type, because site()
     * compares it with parameters[2] and invokeExact below needs it.
     */
    private static MethodType decodeType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * The site is linked on first use and kept in cell 0. The name argument is used by c only in
     * its error message.
     */
    private static String decodeSiteA(int seed, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null);
            } catch (LinkageError e) {
                linked = CallSiteLinkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the exact (int, long) String shape that the casts and argument
            // types give here; anything the target throws is passed on unwrapped.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    /**
     * This works like decodeSiteA but keeps its own call site in cell 2, so each site is linked,
     * and can fail, separately.
     */
    private static String decodeSiteB(int seed, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null);
            } catch (LinkageError e) {
                linked = CallSiteLinkage.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }
}
