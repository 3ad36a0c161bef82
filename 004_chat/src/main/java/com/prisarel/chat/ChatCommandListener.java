/*
 * Routes chat-channel commands typed by players into channel broadcasts. onCommandPreprocess
 * matches the first word against the channel registry, checks watch, mute and exclusion rules, and
 * then fires an AsyncPlayerChatEvent on the chosen scheduler before broadcasting. The split
 * delimiter and the permission suffix come from two lazily linked method-handle sites. Those sites
 * resolve to `a`, which DES-decrypts and caches entries of a static string table that the class
 * initializer fills. Linkage keeps one cached outcome per site, so a linking failure is rethrown
 * on every later call.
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

import lombok.AllArgsConstructor;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

@AllArgsConstructor
public class ChatCommandListener implements ListenerRegistrar {

    private final nChat chat;

    @EventHandler(priority = EventPriority.HIGH)
    public void onCommandPreprocess(PlayerCommandPreprocessEvent event) {
        if (event.isCancelled()) {
            return;
        }
        String rawMessage = event.getMessage();
        // The message is lowercased before splitting, so channel lookup ignores case, while the
        // body cut later from rawMessage keeps the player's original case.
        String[] cmdParts = rawMessage.toLowerCase().split(delimiterSite(0, cipherSeedA ^ cipherSeedB));
        // Java's split drops trailing empty strings, so the array is empty only when the whole
        // message matches delimiters; that case is ignored.
        if (cmdParts.length < MIN_COMMAND_PARTS) {
            return;
        }
        String commandName = cmdParts[COMMAND_NAME_INDEX];
        chat.channels().getChannelByCommand(commandName).ifPresent(channel -> {
            // Cancelling here stops the text from being handled as an ordinary command whenever it
            // names a channel, even if a later check below returns early.
            event.setCancelled(CANCEL_EVENT);
            Player player = event.getPlayer();
            if (player == null) {
                return;
            }

            if (!chat.watchlist().isWatched(player.getName())) {
                return;
            }

            ChannelSession session = ChannelSession.sessionFor(chat.sessionFactory().forPlayer(player));

            // Holders of the channel permission plus the decrypted suffix skip both the mute check
            // and the excluded-channel check.
            if (!player.hasPermission(channel.getPermission() + permissionSuffixSite(1, suffixKey))) {
                if (session.isMuted(channel)) {
                    player.sendMessage(ChatFormats.blocked.format(new Object[0]));
                    return;
                }
                if (ChatWatchManager.INSTANCE.isExcludedChannel(channel)) {
                    player.sendMessage(ChatFormats.ignored.format(new Object[0]));
                    return;
                }
            }

            // Equal to MIN_COMMAND_PARTS, so a bare channel command with no text reaches this
            // branch and gets a usage hint.
            if (cmdParts.length == COMMAND_ONLY_PARTS) {
                player.sendMessage(ChatFormats.usage.format(new Object[]{commandName.toLowerCase()}));
                return;
            }

            // Skips the command word plus one separator character; for a command part of length 2
            // the body starts at index 3 of the raw message.
            String messageBody = rawMessage.substring(commandName.length() + MESSAGE_BODY_OFFSET);
            boolean async = ChatConfig.bitMaskE.isAsync();
            // The same async flag picks the executor and is passed to the event, so the event's
            // async state matches the thread it is fired on.
            chat.scheduler(async).execute(() -> {
                // The player may have logged out between the command and the scheduled run.
                if (!player.isOnline()) {
                    return;
                }
                AsyncPlayerChatEvent asyncEvent = new AsyncPlayerChatEvent(async, player, messageBody, SynchronizedPlayerSet.create());
                ChatEventFilter.apply(asyncEvent);
                // Other plugins may rewrite the message or format, so both are read back from the
                // event after it fires.
                chat.plugin().getPluginManager().callEvent(asyncEvent);
                String msg = asyncEvent.getMessage();
                if (ChatEventFilter.isIgnored(asyncEvent) && !msg.isEmpty()) {
                    chat.broadcaster().broadcast(channel, player, session, msg, asyncEvent.getFormat());
                }
            });
        });
    }

    private static final int COMMAND_NAME_INDEX = 0x0;
    private static final int MESSAGE_BODY_OFFSET = 0x1;
    private static final int COMMAND_ONLY_PARTS = 0x1;
    private static final int MIN_COMMAND_PARTS = 0x1;
    private static final boolean CANCEL_EVENT = true;

    private static final long cipherSeedA = Long.reverse(-4229685846571847120L);
    private static final long cipherSeedB = Long.reverse(-3314649325744685056L);
    private static final long suffixKey = Long.reverse(1679036864538243632L);
    private static long cipherSeedC;
    /**
     * Integer.reverse moves bit 30 to bit 1, giving 2, so both tables have slots 0 and 1, one per
     * call site.
     */
    private static final int STRING_COUNT = Integer.reverse(0x40000000);

    // Encrypted string table and its lazily decrypted counterpart
    private static String encryptedStrings[];
    private static String decryptedStrings[];

    static {
        decryptedStrings = new String[STRING_COUNT];
        encryptedStrings = new String[STRING_COUNT];
        // Must run after both arrays exist, because initStrings writes into encryptedStrings.
        initStrings();
    }

    private static void initStrings() {
        try {
            cipherSeedC = 886762482285458083L;
            // The 64-bit key is spread into 8 bytes most significant first, each iteration
            // shifting the next byte to the top and then down to the low 8 bits.
            long key = cipherSeedC ^ 0x2a0f3f6c7b1143c8L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // Mode 0x02 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            cipher.init(0x02, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int i = 0; i < count; i++) {
                switch (i) {
                    case 0:
                        // Slot 0 feeds delimiterSite and slot 1 feeds permissionSuffixSite.
                        encryptedStrings[0] = DelimiterText.decode("", (byte) 66, 68);
                        encryptedStrings[1] = PermissionSuffixText.decode("", (byte) 66, 67);
                        break;
                    case 1:
                        encryptedStrings[0] = CaseOneFirstText.decode("", (byte) 66, 65);
                        encryptedStrings[1] = CaseOneSecondText.decode("", (byte) 66, 67);
                        break;
                    case 2:
                        encryptedStrings[0] = CaseTwoText.decode("", (byte) 66, 70);
                        break;
                    case 4:
                        encryptedStrings[0] = CaseFourText.decode("", (byte) 66, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable submitted) {
            // Any failure leaves the class initializer with the original throwable, checked or
            // not.
            throw rethrowUnchecked(submitted);
        }
    }

    // Bootstrap that links a call site to the static string lookup method "a"
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // asType adapts the found handle to the type the caller requests, and Linkage.site
            // later verifies that this equals siteType.
            return new MutableCallSite(lookup.findStatic(ChatCommandListener.class,
                    new String(new byte[] {97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringTableI.decode("", (byte) 75, 65),
                            ChatCommandListener.class.getClassLoader()))
                    .asType(type));
        } catch (Exception ex) {
            // The link error message includes the site name and type to identify which site
            // failed.
            throw new RuntimeException(LinkErrorPrefixText.decode("", (byte) 75, 65) + name
                    + LinkErrorSeparatorText.decode("", (byte) 75, 65) + type.toString(), ex);
        }
    }

    /**
     * Results are memoized per index, so each entry is decrypted at most once after a successful
     * call; the key is mixed with two constants before use.
     */
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        key = key ^ 0x4BL ^ 0x2a0f3f6c7b1143c8L;
        if (decryptedStrings[index] != null) {
            return decryptedStrings[index];
        }
        Cipher cipher9;
        SecretKeyFactory skf;
        try {
            cipher9 = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            skf = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
        } catch (Exception ex) {
            throw new RuntimeException(StringDecoderB.decode("", (byte) 91, 69));
        }
        byte[] keyBytes = new byte[8];
        keyBytes[0] = (byte) (key >>> 56);
        for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) ((key << (8 * i)) >>> 56);
        }
        cipher9.init(0x02, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
        // The stored entry is Base64 text; it is decoded to bytes, decrypted, and read as UTF-8.
        decryptedStrings[index] = new String(cipher9.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        return decryptedStrings[index];
    }

    /**
     * The type parameter is erased at runtime, so the cast does nothing and the throwable
     * propagates unchanged without a throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable submitted) throws T {
        throw (T) submitted;
    }

    /**
     * Links cell 0 on first use; later calls reuse the cached call site or rethrow the cached
     * error.
     */
    private static String delimiterSite(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the exact (int, long) to String signature, which siteType
            // supplies and Linkage.site has already checked.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the handle to the bootstrap method. Reflective lookup failures are converted
     * to a LinkageError so they can be cached like the others.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ChatCommandListener.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same scheme as delimiterSite, but stored in cell 2 so the two sites link independently.
     */
    private static String permissionSuffixSite(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Caches the outcome of linking each call site, success or failure
    private static final class Linkage {
        /**
         * Three cells: 0 delimiter site, 1 bootstrap handle, 2 permission-suffix site.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first result be stored, so threads racing to link all end up
         * using the same stored outcome.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A failed link is stored as its error, so every later call throws that same error instead
         * of retrying.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the requested MethodType; a target with any other type is
                // rejected before it is cached.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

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
         * Unwraps a LinkageError cause directly. Otherwise it maps access, method and field lookup
         * failures to their Error counterparts, with IncompatibleClassChangeError as the default,
         * and keeps the cause chain.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
