/*
 * Keeps one MoneyCharge per ChatUser in a static concurrent map, each wrapping that user's loaded
 * ChatSettings3, an optional level and an atomic lifecycle state. acquireLock creates or reuses
 * the entry and marks it active, takeInstance marks it released, and the periodic task started by
 * scheduleCleanup evicts inactive entries over two passes. Instance methods read the settings to
 * track per-key mute end times and to answer channel membership and mention questions. Message
 * texts come from a static table that is decrypted lazily per index by decoded, so the static
 * initializer must fill encodedStrings before any lookup.
 */
package com.prisarel.chat;

import com.prisarel.chat.channel.Channel;
import com.prisarel.chat.channel.PrivateChannel;
import lombok.Getter;
import lombok.Setter;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class MoneyCharge {

    private static final double MILLIS_PER_SECOND = 1000.0;
    private static final long CLEANUP_PERIOD_SECONDS = 15L;
    private static final long STRING_KEY = Long.reverse(-8721787655554624357L) ^ Long.reverse(3026418949592973312L);
    private static final long STRING_KEY_ALT = Long.reverse(-5983599082113362789L);

    /**
     * Keyed by ChatUser, so every lookup depends on ChatUser's equality; entries stay here after
     * release until the cleanup task removes them.
     */
    private static final Map<ChatUser, MoneyCharge> instances;
    /**
     * Decrypted texts, indexed the same as encodedStrings; a slot stays null until decoded first
     * asks for that index, and is then reused.
     */
    private static final String[] decodedStrings;
    private static final String[] encodedStrings;
    private static long cipherSeed;

    static {
        // Both arrays hold indices 0 to 9, the range decoded is called with, and must exist before
        // initEncodedStrings writes into encodedStrings.
        decodedStrings = new String[10];
        encodedStrings = new String[10];
        initEncodedStrings();
        instances = new ConcurrentHashMap<>();
    }

    // 0 = loaded, 1 = active, -1 = released, -2 = marked for removal
    @Getter
    private final AtomicInteger state = new AtomicInteger(0);
    @Getter
    private final ChatSettings3 settings;
    @Getter
    @Setter
    private Integer level;

    private MoneyCharge(ChatSettings3 settings) {
        this.settings = settings;
    }

    public static void acquireLock(DatabaseStorage registry, ChannelSaver host, ChatUser user) {
        // computeIfAbsent loads settings only when the user has no entry, so a repeated call
        // reuses the existing object and its state.
        MoneyCharge charge = instances.computeIfAbsent(user, key -> new MoneyCharge(registry.loadPage(user.getUniqueId(), () -> new ChatSettings3(host))));
        // getAndSet claims the active state atomically and returns the previous one: from 0 the
        // entry stays at 1 and nothing is thrown; from -1 or -2 the old value is restored before
        // throwing, so a released or marked entry is never reactivated; from 1 it stays active but
        // the caller still gets an exception.
        int newState = charge.state.getAndSet(1);
        switch (newState) {
            case -1:
                charge.state.set(newState);
                throw new IllegalStateException(decoded(1, STRING_KEY));
            case -2:
                charge.state.set(newState);
                throw new IllegalStateException(decoded(2, STRING_KEY));
            case 1:
                throw new IllegalStateException(decoded(0, STRING_KEY_ALT));
        }
        // Reached only after a successful activation, so the sender is tracked at most once per
        // activation.
        if (user.hasPermission(decoded(3, STRING_KEY_ALT))) {
            ChannelMessageSender.trackSender(user);
        }
    }


    /**
     * Any failure here is rethrown unchecked from the static initializer, so the class then fails
     * to initialize.
     */
    private static void initEncodedStrings() {
        try {
            cipherSeed = -2798457090354466975L;
            long password = cipherSeed ^ 0x4efd1daf181bfdaeL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Key bytes are laid out big-endian; for i = 1 the shift left by 8 drops the top byte
            // and the unsigned shift by 56 keeps the next one.
            keyBytes[0] = (byte) (password >>> 56);  // Most significant byte
            for (int i = 1; i < 8; i++) {
                // Remaining bytes, most significant first
                keyBytes[i] = (byte) (password << (8 * i) >>> 56);
            }
            // The IV is eight zero bytes, the same as in decodeString.
            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // The loop runs only with pass 0, so only the case 0 branch fills the table.
            for (int pass = 0; pass < 1; pass++) {
                switch (pass) {
                    case 4:
                        encodedStrings[0] = StringStore.decode("", (byte) 64, 66);
                        break;
                    case 2:
                        encodedStrings[0] = StringRegistry.recover("", (byte) 64, 70);
                        break;
                    case 0:
                        encodedStrings[0] = StringVault.decode("", (byte) 64, 66);
                        encodedStrings[1] = StringStore.reveal("", (byte) 64, 69);
                        encodedStrings[2] = TextTable.restore("", (byte) 64, 68);
                        encodedStrings[3] = TextPool.unmask("", (byte) 64, 67);
                        encodedStrings[4] = TextBank.reveal("", (byte) 64, 69);
                        encodedStrings[5] = StringCache.decode("", (byte) 64, 66);
                        encodedStrings[6] = StringArchive.unmask("", (byte) 64, 67);
                        encodedStrings[7] = StringLedger.recover("", (byte) 64, 70);
                        encodedStrings[8] = StringCache.recover("", (byte) 64, 70);
                        encodedStrings[9] = TextLedger.unmask("", (byte) 64, 67);
                        break;
                    case 1:
                        encodedStrings[0] = StringVault.decode("", (byte) 64, 66);
                        encodedStrings[1] = TextArchive.decode("", (byte) 64, 66);
                        encodedStrings[2] = TextArchive.unmask("", (byte) 64, 67);
                        encodedStrings[3] = StringCache.recover("", (byte) 64, 70);
                        encodedStrings[4] = TextCache.unpack("", (byte) 64, 65);
                        encodedStrings[5] = StringDepot.decode("", (byte) 64, 66);
                        encodedStrings[6] = TextDepot.restore("", (byte) 64, 68);
                        encodedStrings[7] = TextTable.decode("", (byte) 64, 66);
                        encodedStrings[8] = TextCache.unmask("", (byte) 64, 67);
                        encodedStrings[9] = TextLedger.decode("", (byte) 64, 66);
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }

    }

    public static MoneyCharge requireInstance(ChatUser user) {
        MoneyCharge charge = findInstance(user);
        if (charge == null) {
            // The message is two decoded texts with the user's name between them.
            throw new IllegalStateException(decoded(4, STRING_KEY) + user.getName() + decoded(5, STRING_KEY_ALT));
        }
        return charge;
    }

    public static MoneyCharge findInstance(ChatUser user) {
        return instances.get(user);
    }

    public static Optional<MoneyCharge> findOptional(ChatUser user) {
        return Optional.ofNullable(findInstance(user));
    }

    @Nullable
    public static MoneyCharge takeInstance(ChatUser user) {
        MoneyCharge charge = instances.get(user);
        if (charge != null) {
            charge.state.set(-1);
        }
        return charge;
    }

    public static void scheduleCleanup(nChat chat) {
        // Activates every current player first; acquireLock throws for any of them whose entry is
        // already active, released or marked.
        chat.getEventBus().getPlayers().forEach(player -> acquireLock(chat.getDatabase(), chat.getChannelRegistry(), player));
        chat.getRuntime()
                .schedule(true,
                        () -> {
                            // Runs at once and then every 15 seconds.
                            if (!instances.isEmpty()) {
                                // An inactive entry is first marked and only removed on the following pass
                                instances.values().removeIf(charge -> {
                                    // Active entries are skipped without touching their state.
                                    if (charge.state.get() == 1) return false;
                                    // A previous value of -2 means an earlier pass already marked
                                    // it, so it is removed now; a 1 means it became active between
                                    // the two reads, so that state is put back; a 0 or -1 is left
                                    // at -2. Since acquireLock refuses -2, a marked entry can only
                                    // be replaced by a fresh one after removal.
                                    switch (charge.state.getAndSet(-2)) {
                                        case -2:
                                            return true;
                                        case 1:
                                            charge.state.set(1);
                                            return false;
                                        default:
                                            return false;
                                    }
                                });
                            }
                        },
                        0L, CLEANUP_PERIOD_SECONDS, TimeUnit.SECONDS
                );
    }

    /**
     * compute runs atomically per key and stores the new end time only when none exists or the
     * stored one has passed. Example: now 10000, seconds 2.5 gives 12500; a stored 11000 is kept
     * and false is returned, a stored 9000 is replaced and true is returned. The cast to long
     * drops fractions of a millisecond.
     */
    public boolean tryMute(String ticker, double seconds) {
        long now = System.currentTimeMillis();
        long endsAt = (long) (now + seconds * MILLIS_PER_SECOND);
        long storedEndsAt = settings.timestamps.compute(ticker, (key, currentEndsAt) -> {
            if (currentEndsAt == null || currentEndsAt <= now) return endsAt;
            else return currentEndsAt;
        });
        return storedEndsAt == endsAt;
    }

    public double getMuteRemaining(String ticker) {
        Long value = settings.timestamps.get(ticker);
        if (value == null) return 0.0;
        // Converts to seconds and clamps at zero; a stored 12500 at time 11000 gives 1.5.
        return Math.max((value - System.currentTimeMillis()) / MILLIS_PER_SECOND, 0.0);
    }

    public boolean hasChannel(Channel channel) {
        // Membership is by channel name only, not by channel object.
        return settings.extraNames.contains(channel.getName());
    }

    public boolean isMentionable(UUID senderId, Channel channel) {
        // Picks the private or general mention flag by channel type, and any sender whose UUID is
        // a key in identities is never mentionable.
        return (channel instanceof PrivateChannel ? settings.isPrivateMentionsEnabled() : settings.isMentionsEnabled()) && !settings.identities.containsKey(senderId);
    }

    @Override
    public String toString() {
        // Decoded texts 6 to 9 bracket the state, settings and level values.
        return decoded(6, STRING_KEY) + getState() + decoded(7, STRING_KEY) + getSettings() + decoded(8, STRING_KEY) + getLevel() + decoded(9, STRING_KEY);
    }

    private static String decoded(int stringIndex, long key) {
        try {
            // Checked crypto exceptions leave through sneakyThrow, so callers need no throws
            // clause.
            return decodeString(stringIndex, key);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static String decodeString(int stringIndex, long password2) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Both keys passed in by callers are combined with the same two constants, so the index
        // and key pair decide the derived DES key.
        long password = password2 ^ 0x54L ^ 0x4efd1daf181bfdaeL;
        // Each index is decrypted once and the cached text is returned afterwards.
        if (decodedStrings[stringIndex] == null) {
            Cipher cipher;
            SecretKeyFactory skf;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ErrorText.reveal("", (byte) 104, 69));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (password >>> 56);  // Most significant byte
            for (int i = 1; i < 8; i++) {
                // Remaining bytes, most significant first
                keyBytes[i] = (byte) (password << (8 * i) >>> 56);
            }

            cipher.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64, decrypted, then read as UTF-8.
            decodedStrings[stringIndex] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[stringIndex])), StandardCharsets.UTF_8);
        }
        return decodedStrings[stringIndex];
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
