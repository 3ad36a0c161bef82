/*
 * Turns player commands that name a chat channel into messages on that channel. onPlayerCommand
 * splits the lowercased command and looks up its first token with the channel manager. On a match
 * it cancels the command, then applies a per-player cooldown and permission checks. It then either
 * shows channel info, when no text follows, or fires a chat event on a scheduled task and sends
 * the text that survives. The split pattern, cooldown key and permission suffix are built at
 * runtime by call sites linked once through CallSiteLink, so the static initializer must fill
 * encodedStrings before any of them is used.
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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

/**
 * Only the plugin reference is per instance; every other field is static and shared by all
 * instances.
 */
public class ChannelCommandListener implements ListenerHandle {

    /**
     * Used for channel lookup, the scheduler, server access through a cast to BukkitPluginHost,
     * and the final send.
     */
    private final nChat plugin;

    public ChannelCommandListener(nChat plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPlayerCommand(PlayerCommandPreprocessEvent event) {
        // A command already cancelled by an earlier listener is left untouched.
        if (event.isCancelled()) {
            return;
        }
        String message = event.getMessage();
        // The message is lowercased before splitting, so channel lookup ignores case, while the
        // text sent later is cut from the original message and keeps its case.
        String[] args = message.toLowerCase().split(decodeSplitRegex(splitIndex, splitKeyA ^ splitKeyB));
        // minArgCount evaluates to 1, so any split result with at least one token goes on to the
        // lookup.
        if (args.length >= minArgCount) {
            String commandName = args[commandIndex];
            Optional finded = plugin.getChannelManager().getChannelByCommand(commandName);
            if (!finded.isPresent()) {
                return;
            }
            // cancelFlag evaluates to 1, so a matched command is cancelled before the cooldown and
            // permission checks; the server never runs it as an ordinary command, even when a
            // later check rejects it.
            event.setCancelled(cancelFlag != 0);
            Player player = event.getPlayer();
            if (player == null) {
                return;
            }
            String playerName = player.getName();
            // When the cooldown refuses the player, the method returns silently and the command
            // stays cancelled.
            if (!CooldownCache.tryAcquire(
                    playerName,
                    decodeCooldownKey(cooldownIndex & cooldownMask, decodeKey),
                    cooldownSeconds
            )) {
                return;
            }
            PublicChannel channel = (PublicChannel) finded.get();
            // Players who hold the channel permission plus the suffix skip both filter checks;
            // players without it are stopped only if one of the two checks matches, and otherwise
            // go on to the channel.
            if (!player.hasPermission(channel.getPermission() + decodeSuffix(suffixIndex, suffixKeyA ^ suffixKeyB))) {
                String name = channel.getName();
                if (ChatFilterManager.containsPair(playerName, name)) {
                    player.sendMessage(ChatMessage.playerNotAllowed.format(new Object[emptyArgCount]));
                    return;
                }
                if (ChatFilterManager.isReserved(name)) {
                    player.sendMessage(ChatMessage.channelReserved.format(new Object[zeroArgs]));
                    return;
                }
            }
            // exactArgCount is 1, so a channel command with no text shows channel info, with the
            // command name as the single format argument.
            if (args.length == exactArgCount) {
                Object[] infoArgs = new Object[infoArgCount];
                infoArgs[zeroIndex] = commandName.toLowerCase();
                player.sendMessage(ChatMessage.channelInfo.format(infoArgs));
                return;
            }
            // commandPrefixLength is 1: for a command name of length 3 the text starts at index 4,
            // skipping the name and one separator character.
            String msg = message.substring(commandName.length() + commandPrefixLength);
            // The flag is read once and used both to pick the thread and to build the event, so
            // the event's async flag matches the thread it fires on.
            boolean async = ChannelRules.asyncSetting.isEnabled();
            plugin.getScheduler().execute(async, () -> {
                // The task can run after the player has left, so the online check is repeated
                // inside it.
                if (!player.isOnline()) {
                    return;
                }
                AsyncPlayerChatEvent asyncEvent =
                        new AsyncPlayerChatEvent(async, player, msg, ChatEventFactory.create());
                // The event is marked before other listeners see it. Afterwards, shouldProcess and
                // a non-empty check on the possibly rewritten message decide whether the text and
                // the listeners' format go to the channel.
                ChatEventBus.markEvent(asyncEvent);
                ((BukkitPluginHost) plugin).getServer().getPluginManager().callEvent(asyncEvent);
                String newMsg = asyncEvent.getMessage();
                if (ChatEventBus.shouldProcess(asyncEvent) && !newMsg.isEmpty()) {
                    plugin.getCommands().send(channel, player, newMsg, asyncEvent.getFormat());
                }
            });
        }
    }

    /**
     * Index and key pair handed to decodeSplitRegex; the key is splitKeyA XOR splitKeyB.
     */
    private static final int splitIndex;
    private static final long splitKeyA;
    private static final long splitKeyB;
    private static final int minArgCount;
    private static final int commandIndex;
    private static final int cancelFlag;
    private static final int cooldownIndex;
    private static final int cooldownMask;
    private static final long decodeKey;
    /**
     * Built from raw bit patterns with Double.longBitsToDouble, and passed to the cooldown as its
     * length in seconds.
     */
    private static final double cooldownSeconds;
    private static final int suffixIndex;
    private static final long suffixKeyA;
    private static final long suffixKeyB;
    private static final int emptyArgCount;
    private static final int zeroArgs;
    private static final int exactArgCount;
    private static final int infoArgCount;
    private static final int zeroIndex;
    private static final int commandPrefixLength;
    private static long decryptKey;
    /**
     * Cache of decrypted strings, one slot per index; a slot stays null until its first decrypt.
     */
    private static String[] decodedStrings;
    private static final int decodedArraySize;
    private static final int encodedCount;
    /**
     * Base64 input for the decrypting method, filled by loadEncodedStrings during static
     * initialization.
     */
    private static String[] encodedStrings;

    static {
        splitIndex = Integer.reverse(0);
        splitKeyA = Long.reverse(-7368083341050769612L);
        splitKeyB = Long.reverse(8358680908399640576L);
        // 512 >>> 9 is 1, and the shift by -9 acts as a shift by 23, which pushes 512 past bit 31
        // to 0, so the result is 1.
        minArgCount = 512 >>> 9 | 512 << ~9 + 1;
        commandIndex = 0 >>> 207 | 0 << -207;
        cancelFlag = 128 >>> 199 | 128 << ~199 + 1;
        // Both shifts by 64 act as shifts by 0, so this is 1 | 1, which is 1.
        cooldownIndex = (1 >>> 64 | 1 << ~64 + 1) & ~0;
        // -1 >>> 25 gives 127 and -1 << 7 gives all bits but the low seven; together they make -1,
        // so cooldownIndex & cooldownMask stays 1.
        cooldownMask = -1 >>> 121 | -1 << ~121 + 1;
        decodeKey = Long.reverse(-1315245441864822988L);
        cooldownSeconds = Double.longBitsToDouble(Long.reverse(3068L));
        // The shift by 156 acts as 28, so 2^29 >>> 28 is 2, and the other term overflows to 0,
        // giving index 2.
        suffixIndex = (536870912 >>> 156 | 536870912 << -156) & ~0;
        // Same literals as the split keys, so both XORed keys are equal.
        suffixKeyA = Long.reverse(-7368083341050769612L);
        suffixKeyB = Long.reverse(8358680908399640576L);
        emptyArgCount = (0 >>> 223 | 0 << ~223 + 1) & ~0;
        zeroArgs = Integer.reverse(0);
        // Reversing the bits of Integer.MIN_VALUE moves its single top bit to bit 0, giving 1.
        exactArgCount = Integer.reverse(Integer.MIN_VALUE);
        infoArgCount = Integer.reverse(Integer.MIN_VALUE);
        zeroIndex = (0 >>> 82 | 0 << -82) & ~0;
        commandPrefixLength = Integer.reverse(Integer.MIN_VALUE);
        // Reversing the top two bits of -1073741824 gives 3, matching encodedCount and the three
        // decoder indices 0, 1 and 2.
        decodedArraySize = Integer.reverse(-1073741824);
        encodedCount = (3 >>> 32 | 3 << -32) & ~0;
        decodedStrings = new String[decodedArraySize];
        encodedStrings = new String[encodedCount];
        // This must come last, since it writes into the arrays allocated just above.
        loadEncodedStrings();
    }

    // Bootstrap for the decoder call sites; looked up by name in bootstrapHandle().
    private static Object c(MethodHandles.Lookup lookup, String type, MethodType methodType) {
        try {
            // asType adapts the found handle to the requested type, which site() then checks for
            // an exact match before the site is cached.
            return new MutableCallSite(lookup.findStatic(ChannelCommandListener.class, new String(new byte[] { 97 }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder06.decode("\u051c\u053e\u0540\u0520\u0544\u0563\u055b\u0571\u055d\u052c\u056a\u0560\u056e\u0568\u0531\u0556\u0578\u0577\u056f\u0575\u056f\u0544", (byte) 56, 69), ChannelCommandListener.class.getClassLoader())).asType(methodType));
        } catch (Exception e) {
            // Any lookup or descriptor failure is wrapped with the requested name and type; site()
            // turns this non-Error into a BootstrapMethodError.
            throw new RuntimeException(StringDecoder19.decode("\u04c0\u04cd\u04cc\u048f\u04cf\u04cb\u04c6\u04cf\u04da\u04c9\u0496\u04cb\u04d1\u04cb\u04df\u049b\u082e\u0823\u0824\u082c\u0814\u083b\u083c\u083c\u04af", (byte) 56, 67) + type + MethodTypeDecoder.decode("\u0129", (byte) 56, 65) + methodType.toString(), e);
        }
    }

    // Decrypts and caches an entry of encodedStrings; looked up by name in c().
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key is masked twice: with 0x2e here and with a second constant when the key bytes
        // are built.
        long maskedKey = key ^ 0x2eL;
        // Decryption runs only on the first request for an index; later calls return the cached
        // string.
        if (decodedStrings[index] == null) {
            Cipher encoder;
            SecretKeyFactory secretKeyFactory;
            try {
                encoder = Cipher.getInstance(new String(new byte[] { 68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103 }, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] { 68, 69, 83 }, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(HoverStringDecryptor.decode("\u0436\u0443\u0442\u0405\u0445\u0441\u043c\u0445\u0450\u043f\u040c\u0441\u0447\u0441\u0455\u0411\u07a4\u0799\u079a\u07a2\u078a\u07b1\u07b2\u07b2", (byte) 10, 68));
            }
            // The eight key bytes are taken big-endian: byte i is the value shifted left by 8*i
            // and then right by 56, so 0x0102030405060708 gives bytes 1 through 8.
            byte[] desKeyData = new byte[8];
            desKeyData[0] = (byte) ((maskedKey ^ 0x3b382f46ef71ba59L) >>> 56);
            for (int i = 1; i < 8; ++i) {
                desKeyData[i] = (byte) ((maskedKey ^ 0x3b382f46ef71ba59L) << i * 8 >>> 56);
            }
            SecretKey secretKey = secretKeyFactory.generateSecret(new DESKeySpec(desKeyData));
            // The IV is eight zero bytes.
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            // Mode 2 is Cipher.DECRYPT_MODE.
            encoder.init(2, secretKey, iv);
            // The stored text is Base64-decoded, decrypted and read as UTF-8.
            decodedStrings[index] = new String(encoder.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    private static void loadEncodedStrings() {
        try {
            decryptKey = 3238172436867513753L;
            long maskedKey = decryptKey ^ 0x3b382f46ef71ba59L;
            Cipher encoder = Cipher.getInstance(new String(new byte[] { 68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103 }, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] { 68, 69, 83 }, StandardCharsets.UTF_8));
            byte[] desKeyData = new byte[8];
            desKeyData[0] = (byte) (maskedKey >>> 56);
            for (int i = 1; i < 8; ++i) {
                desKeyData[i] = (byte) (maskedKey << i * 8 >>> 56);
            }
            SecretKey secretKey = secretKeyFactory.generateSecret(new DESKeySpec(desKeyData));
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            encoder.init(2, secretKey, iv);
            // count is 1, so the loop runs once with id 0, and that case fills all three slots of
            // encodedStrings.
            int count = 1;
            for (int id = 0; id < count; id++) {
                switch (id) {
                    case 0:
                        encodedStrings[0] = StringDecoder29.decode("\u04f9\u0511\u0534\u0533\u050e\u051d\u053d\u0532\u04fb\u053d\u051c\u0509", (byte) 5, 69);
                        encodedStrings[1] = StringDecoder07.decode("\u04f8\u052f\u0527\u0527\u04f0\u0535\u052f\u052c\u050c\u052c\u0539\u0517\u0506\u0507\u0536\u04ff\u0516\u0540\u053b\u050b\u054f\u0507\u054c\u053c\u052c\u0528\u050e\u0529\u050c\u0521\u052e\u0556", (byte) 5, 70);
                        encodedStrings[2] = StringDecoder23.decode("\u00f5\u00bb\u00f6\u00f8\u00f3\u0104\u00fa\u00d7\u00f7\u00bd\u00e3\u00dd\u0102\u00e6\u00f1\u0108\u00fd\u0113\u00fc\u0103\u0115\u0105\u00dc\u00dd", (byte) 5, 65);
                        break;
                    case 1:
                        encodedStrings[0] = KeyDecoder.decode("\u0425\u041c\u0429\u041f\u0416\u0435\u040b\u0419\u03fd\u0420\u0439\u040c", (byte) 5, 67);
                        encodedStrings[1] = CommandStringDecryptor.decode("\u04f8\u052f\u0527\u0527\u04f0\u0535\u052f\u052c\u050c\u052c\u0539\u0517\u0506\u0507\u0536\u04ff\u0516\u0540\u053b\u050b\u054f\u0509\u0508\u0539\u0542\u0513\u051e\u0507\u0543\u0547\u0516\u0541", (byte) 5, 70);
                        encodedStrings[2] = FormatStringDecryptor.decode("\u00f5\u00bb\u00f6\u00f8\u00f3\u0104\u00fa\u00d7\u00f7\u00bd\u00e0\u00d5\u00fa\u010f\u0109\u00ff\u00d2\u00dd\u0112\u00df\u00c8\u00ef\u00dc\u00dd", (byte) 5, 65);
                        break;
                    case 2:
                        encodedStrings[0] = StringDecoderQ.decode("\u00e2\u00bb\u00e4\u00e2\u00e5\u00d1\u0101\u0107\u00f5\u00fe\u00e4\u00e3\u00e8\u00c7\u00ea\u0112\u0113\u00ea\u00d2\u00d0\u00e0\u00df\u00dc\u00dd", (byte) 5, 66);
                        break;
                    case 4:
                        encodedStrings[0] = ClickStringDecryptor.decode("\u0517\u04f9\u04fa\u0512\u0532\u0538\u050d\u050e\u0512\u0511\u051c\u04f7\u0524\u04f9\u0545\u0527\u0533\u051f\u0521\u0544\u0507\u0517\u0514\u0515", (byte) 5, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable undeclared) {
            // Rethrows the original throwable unchanged, so static initialization fails with the
            // real cause rather than a wrapper made here.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * The cast to T is erased, so a checked throwable escapes without a throws clause; the
     * RuntimeException return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String decodeSplitRegex(int index, long key) {
        // Cell 0 holds the split-pattern call site; it is linked on first use and reused
        // afterwards.
        CallSiteLink linked = CallSiteLink.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(0, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decoderType()), null);
            } catch (LinkageError error) {
                // A linkage failure is cached too, so every later call rethrows the same error
                // instead of linking again.
                linked = CallSiteLink.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) to String type, which decoderType() and the
            // asType in c() provide.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLink.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the handle to c(), shared by all three decoder call sites.
        CallSiteLink linked = CallSiteLink.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(1,
                        MethodHandles.lookup().findStatic(ChannelCommandListener.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup exceptions are converted to the matching LinkageError before
                // being cached.
                linked = CallSiteLink.keep(1, null, CallSiteLink.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLink.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decoderType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String decodeCooldownKey(int index, long key) {
        // Cell 2 holds the cooldown-key call site; linking and failure caching work as in
        // decodeSplitRegex.
        CallSiteLink linked = CallSiteLink.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(2, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decoderType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLink.pass(thrown);
        }
    }

    private static String decodeSuffix(int index, long key) {
        // Cell 3 holds the permission-suffix call site, linked the same way.
        CallSiteLink linked = CallSiteLink.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(3, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decoderType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLink.pass(thrown);
        }
    }

    // Lazily linked call sites and handles, cached together with any linkage failure.
    private static final class CallSiteLink {
        /**
         * Cells: 0 split pattern, 1 bootstrap handle, 2 cooldown key, 3 permission suffix.
         */
        static final AtomicReferenceArray<CallSiteLink> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        CallSiteLink(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLink keep(int cell, Object value, LinkageError error) {
            // Only the first link stored in a cell is kept, and the cell's current content is
            // returned, so racing threads all end up using the same link.
            cells.compareAndSet(cell, null, new CallSiteLink(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached linkage failure is thrown again on every use.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
         * type equals arguments[2].
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // Errors pass through unchanged; any other throwable becomes a
                // BootstrapMethodError.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters whose first is a Lookup, then passes
         * its result through an identity handle of the class in arguments[2], which casts it to
         * that class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * If the reflective exception already wraps a LinkageError, that error is returned as is.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // IncompatibleClassChangeError is the default; the checks below replace it for access,
            // missing-method and missing-field exceptions.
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
            // The cause is the wrapped cause when one exists, and otherwise the reflective
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same erased-cast rethrow as sneakyThrow, so a failure inside a linked target reaches the
         * caller unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
