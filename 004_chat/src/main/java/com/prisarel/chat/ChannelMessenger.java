/*
 * Delivers a channel chat event in three steps. First it schedules a task that narrows the event's
 * recipients by channel session and permission. Then it schedules a task that fires the event
 * through the plugin manager and runs an optional callback. Unless the event is cancelled, it
 * schedules the send, wrapping highlighted messages in a prefix and suffix. Task names and
 * permission suffixes come from a string pool: each accessor links a call site once through the
 * bootstrap, caches it in CallSiteCache, and calls the decryption method with a pool index and
 * key. The static initializer must size both pools before initStrings fills the encrypted one.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.VirtualMessageEvent;
import com.prisarel.chat.api.events.internal.MessageEvent;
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
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.RequiredArgsConstructor;

import org.bukkit.entity.Player;

/**
 * Lombok generates a constructor taking the final plugin field, the only instance state;
 * everything else is static and shared by all instances.
 */
@RequiredArgsConstructor
public class ChannelMessenger

{

    /**
     * Each pooled string has an index field and a key field, sometimes with a mask that is XORed
     * into the key at the call site; the static block assigns them all.
     */
    private static int sendIndex;
    private static long highlightSuffixMask;
    private static int highlightSuffixIndex;
    private static long eventKey;
    private static int permissionSuffixIndex;
    private static long highlightSuffixKey;
    private static long permissionSuffixMask;
    private static int defaultAccess;
    private static int highlightPrefixIndex;
    private static long sendMask;
    private static int acceptFlag;
    private static int encryptedCount;
    private static int rejectFlag;
    private static int eventMask;
    /**
     * Evaluates to 0: both shifts of 0 are 0, and masking with ~0 (all bits set) keeps it.
     */
    private static int filterIndex = (0 >>> 10 | 0 << -10) & ~0;
    private static long filterMask;
    private static int altPermissionSuffixIndex;
    private static long cipherSeed;
    /**
     * Used to reach the channel manager and the plugin manager during dispatch.
     */
    private final nChat plugin;
    private static long filterKey = Long.reverse(8699627651914484095L);
    private static int eventIndex;
    /**
     * Base64 ciphertexts, one per pool slot, filled by initStrings.
     */
    private static String[] encryptedStrings;
    private static int cacheSize;
    private static long altPermissionSuffixKey;
    /**
     * Plaintext cache indexed like encryptedStrings; a null entry means that slot has not been
     * decrypted yet.
     */
    private static String[] decryptedStrings;
    private static long sendKey;
    private static long highlightPrefixKey;
    private static long permissionSuffixKey;

    static {
        // The arrays are created only after cacheSize and encryptedCount are set, and initStrings
        // runs last because it writes into encryptedStrings.
        filterMask = Long.reverse(-1585267068834414592L);
        // A rotate: int shifts use only the low five bits, so 186 acts as 26 and -186 as 6; 2^26
        // >>> 26 is 1 and 2^26 << 6 overflows to 0, giving index 1.
        eventIndex = 67108864 >>> 186 | 67108864 << -186;
        eventMask = Integer.reverse(-1);
        eventKey = Long.reverse(-7873618976808941185L);
        // Integer.reverse moves bit 30 to bit 1, so sendIndex is 2; the same way
        // highlightPrefixIndex below is 3, from bits 31 and 30.
        sendIndex = Integer.reverse(1073741824);
        sendKey = Long.reverse(8699627651914484095L);
        sendMask = Long.reverse(-1585267068834414592L);
        highlightPrefixIndex = Integer.reverse(-1073741824);
        highlightPrefixKey = Long.reverse(-7873618976808941185L);
        // Same rotate pattern: 105 acts as 9, 2^11 >>> 9 is 4, and the left shift overflows to 0,
        // so the index is 4.
        highlightSuffixIndex = 2048 >>> 105 | 2048 << ~105 + 1;
        highlightSuffixKey = Long.reverse(8699627651914484095L);
        highlightSuffixMask = Long.reverse(-1585267068834414592L);
        // Evaluates to 0, so a player whose channel yields no session falls back to false in
        // dispatchMessage.
        defaultAccess = 0 >>> 207 | 0 << -207;
        // 0xA0000000 reversed is 5; altPermissionSuffixIndex below reverses 0x60000000 to 6.
        permissionSuffixIndex = Integer.reverse(-1610612736);
        permissionSuffixKey = Long.reverse(8699627651914484095L);
        permissionSuffixMask = Long.reverse(-1585267068834414592L);
        altPermissionSuffixIndex = Integer.reverse(1610612736);
        altPermissionSuffixKey = Long.reverse(-7873618976808941185L);
        // 4096 >>> 12 is 1 and the left shift overflows, so acceptFlag is 1 while rejectFlag is 0;
        // dispatchMessage tests only their low bit.
        acceptFlag = 4096 >>> 204 | 4096 << ~204 + 1;
        rejectFlag = Integer.reverse(0);
        // Both pools hold 7 entries: reversing 0xE0000000 gives 7, and 448 >>> 6 is 7 with the
        // left part overflowing. Slots 0 to 6 match the indices above.
        cacheSize = Integer.reverse(-536870912);
        encryptedCount = 448 >>> 6 | 448 << ~6 + 1;
        decryptedStrings = new String[cacheSize];
        encryptedStrings = new String[encryptedCount];
        initStrings();
    }

    /**
     * The callback and the cancellation check run on the calling thread right after the first two
     * tasks are handed to the scheduler. Whether they see the filtered recipients or listener
     * changes depends on when TaskScheduler runs its tasks.
     */
    public void dispatchMessage(
            VirtualMessageEvent e, TaskScheduler scheduler, Consumer<VirtualMessageEvent> callback) {
        PublicChannel channel = e.getChannel();
        // The predicate passed to setFilteredRecipients decides for each player; the task name
        // comes from pool slot 0.
        scheduler.schedule(filterTaskName(filterIndex, filterKey ^ filterMask), () -> PermissionChecker.setFilteredRecipients((MessageEvent) e, (Predicate<Player>) player -> {
            // True when the player's channel yields no session (orElse false, then negated) or
            // when that session's canAccess(channel) returns false.
            boolean canSeeMessage = !((Boolean) ChannelManager.findChannel(plugin.getChannelManager().getChannelOf(player))
                    .map(session -> session.canAccess(channel))
                    .orElse(Boolean.valueOf(defaultAccess != 0))).booleanValue();
            if (canSeeMessage) {
                // The player must then also hold the channel permission joined with one of two
                // pooled suffixes (slots 5 and 6); the second check runs only if the first fails.
                canSeeMessage = player.hasPermission(channel.getPermission() + permissionSuffix(permissionSuffixIndex, permissionSuffixKey ^ permissionSuffixMask)) || player.hasPermission(channel.getPermission() + altPermissionSuffix(altPermissionSuffixIndex, altPermissionSuffixKey));
            }
            // With acceptFlag 1 and rejectFlag 0, this returns canSeeMessage unchanged.
            return canSeeMessage ? (acceptFlag & 1) != 0 : (rejectFlag & 1) != 0;
        }));
        // Listeners called here may change the format, recipients, highlight flag or cancellation
        // state that the later steps read.
        scheduler.schedule(eventTaskName(eventIndex & eventMask, eventKey), () -> plugin.getPlugin().getPluginManager().callEvent(e));
        if (callback != null) {
            callback.accept(e);
        }
        // Cancellation is read once, at this point; the send task is skipped entirely when it is
        // set.
        if (!e.isCancelled()) {
            scheduler.schedule(sendTaskName(sendIndex, sendKey ^ sendMask), () -> {
                // The format is decoded once per send and reused for every recipient.
                String message = ChatText.decodeAndTranslate(e.getFormat());
                // The message is wrapped with slots 3 and 4 only when both the channel and the
                // event have highlight on; otherwise the plain text is sent.
                e.getRecipients().forEach(player -> player.sendMessage(channel.isHighlight() && e.isHighlight()
                        ? highlightPrefix(highlightPrefixIndex, highlightPrefixKey) + message + highlightSuffix(highlightSuffixIndex, highlightSuffixKey ^ highlightSuffixMask)
                                : message));
            });
        }
    }

    // Decrypts the pooled string at the given index once and caches it; looked up by name from the bootstrap.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException,
            InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key is folded into a 64-bit seed. Its eight bytes, most significant first, become
        // the DES key, so byte i is (seed << 8i) >>> 56.
        long seed = key ^ 0x57L ^ 0x9976478d0c6efab8L;
        if (decryptedStrings[index] == null) {
            Cipher cipherInstance;
            SecretKeyFactory keyFactory;
            try {
                cipherInstance = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception ex) {
                // Failure to obtain the cipher or the key factory becomes an unchecked exception.
                throw new RuntimeException(CipherFailureText.unwrap("", (byte) 33, 69));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (seed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (seed << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            cipherInstance.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The Base64 text is decoded, decrypted and read as UTF-8, then stored so later calls
            // with the same index skip the cipher.
            decryptedStrings[index] = new String(cipherInstance.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
                    StandardCharsets.UTF_8);
        }

        return decryptedStrings[index];
    }

    // Bootstrap that links a call site to the string decryption method.
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Resolves the decryption method, adapts it to the caller's requested type with asType and
        // wraps it in a MutableCallSite; any failure becomes a RuntimeException naming the call
        // and the type.
        try {
            return new MutableCallSite(lookup.findStatic(ChannelMessenger.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorText.restore("",
                            (byte) 88, 70), ChannelMessenger.class.getClassLoader()))
                    .asType(type));
        } catch (Exception ex) {
            throw new RuntimeException(LinkFailureText.restore("", (byte) 88, 70)
                    + name
                    + LinkFailureDetail.unmask("", (byte) 88, 66)
                    + type.toString(), ex);
        }
    }

    private static void initStrings() {
        try {
            cipherSeed = -102771912298275554L;
            long seed = cipherSeed ^ 0x9976478d0c6efab8L;
            Cipher cipherInstance = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (seed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (seed << i * 8 >>> 56);
            }
            cipherInstance.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // sectionCount is 1, so only case 0 runs, and it fills slots 0 to 6.
            int sectionCount = 1;
            for (int section = 0; section < sectionCount; section++) {
                switch (section) {
                    case 0:
                        encryptedStrings[0] = TextArchive.restore("", (byte) 65, 70);
                        encryptedStrings[1] = TextDepot.unscramble("", (byte) 65, 65);
                        encryptedStrings[2] = TextLedger.decode("", (byte) 65, 68);
                        encryptedStrings[3] = TextRegistry.unwrap("", (byte) 65, 69);
                        encryptedStrings[4] = TextReserve.decipher("", (byte) 65, 67);
                        encryptedStrings[5] = TextLedger.decipher("", (byte) 65, 67);
                        encryptedStrings[6] = TextStash.decipher("", (byte) 65, 67);
                        break;
                    case 1:
                        encryptedStrings[0] = TextArchive.decode("", (byte) 65, 68);
                        encryptedStrings[1] = TextDepot.unmask("", (byte) 65, 66);
                        encryptedStrings[2] = TextReserve.decipher("", (byte) 65, 67);
                        encryptedStrings[3] = TextStore.unmask("", (byte) 65, 66);
                        encryptedStrings[4] = TextRegistry.decode("", (byte) 65, 68);
                        encryptedStrings[5] = TextVault.unwrap("", (byte) 65, 69);
                        encryptedStrings[6] = CipherFailureText.decode("", (byte) 65, 68);
                        break;
                    case 2:
                        encryptedStrings[0] = TextBank.decode("", (byte) 65, 68);
                        break;
                    case 4:
                        encryptedStrings[0] = TextStore.unscramble("", (byte) 65, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions from cipher setup leave the static initializer unwrapped through
            // rethrow.
            throw rethrow(thrown);
        }
    }

    /**
     * Returns RuntimeException only so callers can write throw; the unchecked cast lets a checked
     * throwable escape without being declared or wrapped.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The first call links a call site through bootstrapHandle with type (int,long)String and
     * stores it in cell 0. If linking throws a LinkageError, the error is stored instead and
     * rethrown by every later call.
     */
    private static String filterTaskName(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int,long)String type, which CallSiteCache.site has
            // already checked against the target.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Caches the bootstrap handle in cell 1. Reflective failures are mapped to a LinkageError by
     * checkFail and stored, so they repeat on each call.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1,
                        MethodHandles.lookup()
                        .findStatic(ChannelMessenger.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException ex) {
                linked = CallSiteCache.keep(1, null, CallSiteCache.checkFail(ex));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] paramTypes = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, paramTypes);
    }

    private static MethodType decryptType() {
        Class<?>[] paramTypes = {int.class, long.class};
        return MethodType.methodType(String.class, paramTypes);
    }

    /**
     * Same linking pattern as filterTaskName, using cell 2.
     */
    private static String permissionSuffix(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same linking pattern, using cell 3.
     */
    private static String altPermissionSuffix(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same linking pattern, using cell 4.
     */
    private static String eventTaskName(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same linking pattern, using cell 5.
     */
    private static String sendTaskName(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same linking pattern, using cell 6.
     */
    private static String highlightPrefix(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same linking pattern, using cell 7.
     */
    private static String highlightSuffix(int index, long key) {
        CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    // Holds each lazily linked call site or the linkage error it failed with.
    private static final class CallSiteCache {
        /**
         * Eight cells: cells 0 and 2 to 7 hold call sites, and cell 1 holds the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(8);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            // compareAndSet makes the first stored entry win, and a racing thread gets the winner,
            // so all callers share one site or one error.
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A stored linkage error is thrown again on every access instead of retrying the link.
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Follows invokedynamic linkage: the bootstrap is invoked with (lookup, name, type), and
         * its result must be a CallSite whose target type equals the requested type in
         * arguments[2]. Errors pass through, and any other throwable becomes a
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return made;
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters whose first is a Lookup, then casts
         * its result to the class given in arguments[2] through an identity handle; errors are
         * handled as in site.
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
         * A LinkageError cause is returned as is. Otherwise IllegalAccessException maps to
         * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
         * NoSuchFieldError, and anything else to IncompatibleClassChangeError.
         */
        static LinkageError checkFail(ReflectiveOperationException thrown) {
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

                // The cause is the original's own cause when present, otherwise the reflective
                // exception itself.
                error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
                return error;
            }
        }

        /**
         * Same unchecked rethrow as rethrow, so linking failures reach the caller unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
