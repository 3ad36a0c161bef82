/*
 * Routes chat-channel commands typed by players into channel chat: a high-priority command hook
 * splits the lowercased command line and looks up a channel by its first token. If a channel
 * matches, it checks membership, mute and hidden state, and either shows usage or schedules a
 * synthetic AsyncPlayerChatEvent. When that event comes back still marked and non-empty, it is
 * handed to the chat manager. The split regex and permission suffix are produced by static
 * decoders. Those decoders resolve lazily cached method handles and call sites, and they rely on
 * the static fields and arrays that the static initializer sets up in declaration order.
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
 * Bukkit listener bound to one plugin instance; all handling happens in onPlayerCommand, and the
 * static members only supply decoded strings and constants to it.
 */
public class ChannelCommandListener implements ListenerBase {

    /**
     * Per-index cache of decrypted strings, filled lazily by a(); its length comes from cacheSize
     * in the static block.
     */
    private static String[] decodedStrings;
    /**
     * Base64 ciphertexts indexed like decodedStrings, filled by initStrings() during class
     * initialization.
     */
    private static String[] encodedStrings;

    // Looked up by the name "a" in bootstrap(), so the name must stay.
    private static String a(int idx, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The per-call key is the caller's key mixed with two fixed constants by XOR, so the same
        // index decoded with a different key yields a different DES key.
        long cacheKey = key ^ 0x6aL ^ 0x186ffc78f3f875eaL;
        // Cache hit: once an index has been decrypted, later calls return the stored string and
        // ignore the key argument entirely.
        if (decodedStrings[idx] != null) return decodedStrings[idx];
        javax.crypto.Cipher cipher;
        javax.crypto.SecretKeyFactory seckf;
        try {
            cipher = javax.crypto.Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            seckf = javax.crypto.SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Any failure to obtain the cipher or key factory becomes an unchecked
            // RuntimeException, so callers never see the checked provider exceptions.
            throw new RuntimeException(StringDecoder14.D("", (byte) 120, 68));
        }
        // The long is split big-endian into the 8-byte DES key: byte 0 is bits 63..56, and for b =
        // 1 the value shifted left 8 then right 56 gives bits 55..48, and so on down to bits 7..0.
        byte[] keyBytes = new byte[8];
        keyBytes[0] = (byte) (cacheKey >>> 56);
        for (int b = 1; b < 8; ++b) {
            keyBytes[b] = (byte) (cacheKey << (b * 8) >>> 56);
        }
        final Cipher decipher = cipher;
        final SecretKeyFactory decryptionKeyFactory = seckf;
        // Decryption uses an all-zero 8-byte IV, so the ciphertext must have been produced with
        // the same IV for the output to be correct.
        decipher.init(Cipher.DECRYPT_MODE, decryptionKeyFactory.generateSecret(new DESKeySpec(keyBytes)),
                new IvParameterSpec(new byte[8]));
        // The stored text is Base64-decoded, decrypted and read as UTF-8; the result is cached
        // before being returned so each index is decrypted at most once.
        decodedStrings[idx] = new String(decipher.doFinal(Base64.getDecoder().decode(encodedStrings[idx])),
                StandardCharsets.UTF_8);
        return decodedStrings[idx];
    }

    /**
     * Long.reverse flips the bit order of the literal; this value is combined with keyMask by XOR
     * to form the key passed to decodeSplitRegex.
     */
    private static long encodedKey = Long.reverse(1168150106308416412L);
    private final nChat plugin;

    public ChannelCommandListener(nChat plugin) {
        this.plugin = plugin;
    }

    @EventHandler(
            priority = EventPriority.HIGH
    )
    public void onPlayerCommand(PlayerCommandPreprocessEvent e) {
        // Commands already cancelled by an earlier handler are left alone.
        if (e.isCancelled()) return;
        String msg = e.getMessage();
        // Splitting runs on the lowercased text, so channel lookup is case-insensitive, while the
        // message body is later cut from the original msg to keep its case.
        String[] split = msg.toLowerCase().split(decodeSplitRegex(splitRegex, encodedKey ^ keyMask));
        // Too few tokens means there is no channel token to look at, and the command is passed on
        // untouched.
        if (split.length < minArgs) return;

        String maybeCommand = split[commandIndex];

        plugin.getChannelManager().getChannelByCommand(maybeCommand).ifPresent(channel -> {
            // The command is cancelled (or not, by cancelFlag) as soon as a channel matches,
            // before any access checks, so even rejected attempts do not reach normal command
            // handling.
            e.setCancelled(cancelFlag != 0);
            Player player = e.getPlayer();
            if (player == null) return;

            // Players not present in the chat cache are silently ignored after cancellation.
            if (!plugin.getChatCache().contains(player.getName())) return;

            ChatSession s = ChatSession.of(plugin.getSessions().forPlayer(player));

            // Only players lacking the channel permission plus the decoded suffix are checked for
            // mute and hidden state; holders of that permission skip both checks.
            if (!player.hasPermission(
                    channel.getPermission() + decodeSuffix(maskA & maskB, saltB)
                    )) {
                if (s.isMuted(channel)) {
                    player.sendMessage(ChatMessages.mutedMessage.format(new Object[noArgsCount]));
                    return;
                }
                if (ChannelSender.instance.isChannelHidden(channel)) {
                    player.sendMessage(ChatMessages.noAccessMessage.format(new Object[zeroOffset]));
                    return;
                }
            }

            // A bare channel command with no message text gets the usage line, with the lowercased
            // command passed as the format argument at arrayIndex.
            if (split.length == singleArgCount) {
                Object[] usageArgs = new Object[arrayLength];
                usageArgs[arrayIndex] = maybeCommand.toLowerCase();
                player.sendMessage(ChatMessages.channelUsage.format(usageArgs));
                return;
            }

            // The body starts commandOffset characters past the command token in the original
            // message; this relies on lowercasing not changing the token's length.
            String message = msg.substring(maybeCommand.length() + commandOffset);
            boolean asyncChat = ChatConfig.settings.isAsync();
            // The setting decides whether the task runs async or on the main thread, and the same
            // flag is passed to the event's async constructor argument so the two agree.
            plugin.getScheduler().schedule(asyncChat, () -> {
                // The player may have left between scheduling and execution, so the task stops if
                // they are offline.
                if (!player.isOnline()) return;

                AsyncPlayerChatEvent evt = new AsyncPlayerChatEvent(asyncChat, player, message,
                        OnlinePlayers.create());
                // Marking before callEvent lets ChatListener recognise this synthetic event; after
                // all listeners run, it is dispatched only if it is still marked and other plugins
                // did not empty the message.
                ChatListener.markIgnored(evt);
                ((PluginHost) plugin).enableAsync().getPluginManager().callEvent(evt);

                String outMsg = evt.getMessage();
                if (ChatListener.isIgnored(evt) && !outMsg.isEmpty()) {
                    // The possibly rewritten message and format from other listeners are used, not
                    // the original body.
                    plugin.getChatManager().dispatch(channel, player, s, outMsg, evt.getFormat());
                }
            });
        });
    }

    /**
     * Each (x >>> n | x << -n) form is a 32-bit rotate right by n mod 32, and the trailing & ~(0)
     * changes nothing; these fields must stay above the static block, because Java initializes
     * statics in textual order and the block reads cacheSize and decodedCount.
     */
    private static int cacheSize = Integer.reverse(0x40000000);
    private static int decodedCount = 0x200 >>> 40 | 0x200 << -40;
    private static int singleArgCount = Integer.reverse(Integer.MIN_VALUE);
    private static int arrayLength = (0x8000000 >>> 187 | 0x8000000 << -187) & ~(0);
    private static int maskB = Integer.reverse(-0x1);
    private static int noArgsCount = (0x0 >>> 225 | 0x0 << (~(225) + 1)) & ~(0);
    private static int zeroOffset = (0x0 >>> 17 | 0x0 << (-17)) & ~(0);
    private static int commandIndex = Integer.reverse(0x0);
    private static int commandOffset = (0x8 >>> 163 | 0x8 << (~(163) + 1)) & ~(0);
    private static int minArgs = Integer.reverse(Integer.MIN_VALUE);
    private static int arrayIndex = 0x0 >>> 131 | 0x0 << -131;
    private static int maskA = Integer.reverse(Integer.MIN_VALUE);
    private static long cipherKey;
    private static int splitRegex = (0x0 >>> 242 | 0x0 << (~(242) + 1)) & ~(0);
    private static int cancelFlag = (0x80000 >>> 147 | 0x80000 << (~(147) + 1)) & ~(0);
    private static long saltB = Long.reverse(5059260184356524956L);

    static {
        // Both arrays must exist before initStrings() and a() write into them, which is why this
        // block follows their size fields.
        encodedStrings = new String[decodedCount];
        decodedStrings = new String[cacheSize];
        initStrings();
    }

    /**
     * Declared after the static block, but it is read only when a command arrives, after class
     * initialization has finished.
     */
    private static long keyMask = Long.reverse(6196953087261802496L);

    private static void initStrings() {
        try {
            // Seeds the static cipherKey and derives the DES key in the same big-endian way as
            // a().
            cipherKey = 4163748574722026504L;
            long cacheKey = cipherKey ^ 0x186ffc78f3f875eaL;
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            javax.crypto.SecretKeyFactory seckf = javax.crypto.SecretKeyFactory.getInstance(
                    new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (cacheKey >>> 56);
            for (int b = 1; b < 8; ++b) {
                keyBytes[b] = (byte) (cacheKey << (b * 8) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, seckf.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int loopIdx = 0; loopIdx < count; ++loopIdx) {
                switch (loopIdx) {
                    case 0:
                        encodedStrings[0] = StringDecoder25.F("", (byte) 99, 70);
                        encodedStrings[1] = ChatStringDecoderHelper.D("", (byte) 99, 68);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoder13Helper.B("", (byte) 99, 66);
                        encodedStrings[1] = MuteStringDecoder.A("", (byte) 99, 65);
                        break;
                    case 2:
                        encodedStrings[0] = ConfigStringDecoder.C("", (byte) 99, 67);
                        break;
                    case 4:
                        encodedStrings[0] = StringDecoder27.F("", (byte) 99, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable undeclared) {
            // Any Throwable, including checked ones, is rethrown unchanged out of the static
            // initializer, where the JVM wraps it in ExceptionInInitializerError.
            throw rethrow(undeclared);
        }
    }

    /**
     * Generic erasure makes the cast unchecked at run time, so a checked exception escapes without
     * being declared or wrapped; the declared RuntimeException return lets callers write throw
     * rethrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * One immutable cell per lazily resolved item, holding either its value or the LinkageError
     * that resolving it raised, so a failed resolution keeps failing the same way.
     */
    private static final class CallSiteCache {

        /**
         * Slot 0 holds the split-regex call site, slot 1 the bootstrap handle and slot 2 the
         * suffix call site.
         */
        static final java.util.concurrent.atomic.AtomicReferenceArray<CallSiteCache> cells =
                new java.util.concurrent.atomic.AtomicReferenceArray<>(3);

        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int index, Object value, LinkageError error) {
            // compareAndSet lets only the first thread store its result; a losing thread gets the
            // winner's cell, so all callers share one value or one error.
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs a bootstrap method and checks that it returned a CallSite whose target type matches
         * args[2], the requested MethodType; any non-Error failure becomes BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError; a LinkageError cause is
         * returned as is, otherwise the checks run in order and the later, more specific types
         * replace the generic IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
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
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Resolves the static method named a with the descriptor from the decoder, adapts it to the
     * requested type and wraps it in a MutableCallSite; lookup failures become a RuntimeException
     * naming the method and type.
     */
    private static Object bootstrap(MethodHandles.Lookup caller, String methodName, MethodType type) {
        try {
            return new MutableCallSite(caller.findStatic(ChannelCommandListener.class,
                    new String(new byte[] {'a'}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoder02.B("", (byte) 59, 66),
                            ChannelCommandListener.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoder11.A("", (byte) 59, 65) + methodName
                    + StringDecoder05.B("", (byte) 59, 66) + type.toString(), e);
        }
    }

    /**
     * On first use it builds and caches the call site in slot 0; later calls go straight to the
     * cached target with exactly (int, long) to match decodeType(), as invokeExact requires.
     */
    private static String decodeSplitRegex(int idx, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(0);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(idx, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Caches the reflective lookup of the bootstrap method in slot 1, turning a reflective
     * exception into a LinkageError so it is cached like any other failure.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cached = CallSiteCache.cells.get(1);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ChannelCommandListener.class,
                        "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                cached = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) cached.get();
    }

    private static MethodType bootstrapType() {
        final Class<?>[] parameters = new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decodeType() {
        final Class<?>[] parameters = new Class<?>[] {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same lazy pattern as decodeSplitRegex but cached in slot 2, giving the permission suffix its
     * own call site.
     */
    private static String decodeSuffix(int idx, long key) {
        CallSiteCache cached = CallSiteCache.cells.get(2);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(),
                        MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(idx, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
}
