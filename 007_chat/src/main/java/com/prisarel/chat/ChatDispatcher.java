/*
 * Routes chat messages from private and public channels to their recipients through
 * ChatFilterManager, checks a sender's economy balance and a per-channel cooldown before a message
 * goes out, and writes channel and debug log lines through ChatLogger. Each fixed text fragment
 * and permission suffix comes from one of the resolveString methods. On first use, each of those
 * links a call site through a bootstrap method with the signature of bootstrapCallSite, then
 * invokes it with an (int, long) pair built from the static fields. Method a turns Base64 entries
 * of encryptedStrings into text and memoizes them in decryptedCache. The static initializer must
 * set those fields and fill the table before any public method runs, and CallLinkage.cells keeps
 * one linking result per slot, failures included.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.internal.MessageEvent;
import com.prisarel.chat.api.util.MessagePiece;
import com.prisarel.chat.api.util.map.MessagePieceMap;
import com.prisarel.chat.channel.PrivateChannel;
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
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

/**
 * Every member is static, so callers use the class directly. The only shared mutable state is the
 * two string arrays and the linkage cells.
 */
public class ChatDispatcher {

    // Encoded indices, keys and masks passed to the string call sites, plus array sizes and results.
    private static long channelPermissionKey;
    private static int cooldownDeniedResult;
    private static int pricePermissionIndex;
    private static long cipherKey;
    private static int privateLogNameSuffixIndex;
    private static int rangePermissionMask;
    private static int minLimitArgCount;
    private static int channelPermissionIndex;
    private static int publicLogEndIndex;
    private static int publicLogPrefixIndex;
    private static int belowMaxResult;
    private static long publicLogEndKey;
    /**
     * Memo for a, indexed the same way as encryptedStrings; a null slot means that entry has not
     * been decrypted yet.
     */
    private static String[] decryptedCache;
    private static long privateLogNameSuffixKey;
    private static long privateLogEndKey;
    /**
     * Length of decryptedCache, computed in the static block before the array is allocated.
     */
    private static int decryptedCacheSize;
    private static long pricePermissionKey;
    private static int publicLogTargetIndex;
    private static int maxLimitArgCount;
    private static int cooldownArgIndex;
    private static int debugServerIndex;
    private static int withinLimitsResult;
    private static long privateLogReplacementMask;
    private static long debugServerKey;
    private static long publicLogPrefixMask;
    private static int debugTimingsIndex;
    /**
     * Base64 text filled by loadStringTable; a reads the slot at the same index it later caches in
     * decryptedCache.
     */
    private static String[] encryptedStrings;
    private static int publicLogReplacementIndex;
    private static long debugEventKey;
    private static int rangePermissionIndex;
    private static long publicLogPrefixKey;
    private static int targetIndex;
    private static int publicLogReplacementMask;
    /**
     * Set by its declaration initializer rather than in the static block; static initializers run
     * in textual order, so it already holds its value before that block starts.
     */
    private static int debugPrefixIndex = 0 >>> 181 | 0 << -181;
    private static int recipientCount;
    private static long debugEventMask;
    private static int cooldownArgCount;
    private static int senderIndex;
    private static long debugTimingsMask;
    private static int privateLogTargetIndex;
    private static int privateLogReplacementIndex;
    private static long rangePermissionKey;
    private static long debugTimingsKey;
    private static int priceAllowedResult;
    private static int maxLimitArgIndex;
    private static long publicLogEndMask;
    private static long privateLogReplacementKey;
    private static int debugEventIndex;
    private static long publicLogNameSuffixKey;
    /**
     * Like debugPrefixIndex, initialized at declaration, so it is ready before the static block
     * runs.
     */
    private static long debugPrefixKey = Long.reverse(5355476632790068258L);
    private static long privateLogPrefixKey;
    private static int minLimitArgIndex;
    private static int encryptedStringsSize;
    private static int publicLogNameSuffixIndex;
    private static int privateLogEndIndex;
    private static long privateLogTargetMask;
    private static long publicLogReplacementKey;
    private static int privateLogPrefixIndex;
    private static int cooldownDecimals;
    private static long privateLogTargetKey;
    private static long publicLogTargetKey;
    private static int belowMinResult;

    static {
        // Most call sites get an index and a key, and some also get a mask; the call sites combine
        // them as index & mask or key ^ mask before passing the pair on.
        debugServerIndex = 536870912 >>> 157 | 536870912 << -157;
        debugServerKey = Long.reverse(5355476632790068258L);
        debugEventIndex = (131072 >>> 144 | 131072 << -144) & ~0;
        debugEventKey = Long.reverse(7661319642003762210L);
        debugEventMask = Long.reverse(2305843009213693952L);
        debugTimingsIndex = 6291456 >>> 213 | 6291456 << ~213 + 1;
        debugTimingsKey = Long.reverse(7661319642003762210L);
        debugTimingsMask = Long.reverse(2305843009213693952L);
        rangePermissionIndex = Integer.reverse(536870912);
        rangePermissionMask = Integer.reverse(-1);
        rangePermissionKey = Long.reverse(5355476632790068258L);
        minLimitArgCount = Integer.reverse(Integer.MIN_VALUE);
        minLimitArgIndex = Integer.reverse(0);
        belowMinResult = (0 >>> 233 | 0 << -233) & ~0;
        maxLimitArgCount = (32768 >>> 143 | 32768 << -143) & ~0;
        maxLimitArgIndex = Integer.reverse(0);
        belowMaxResult = Integer.reverse(0);
        withinLimitsResult = (2 >>> 1 | 2 << -1) & ~0;
        pricePermissionIndex = (2560 >>> 201 | 2560 << -201) & ~0;
        pricePermissionKey = Long.reverse(5355476632790068258L);
        channelPermissionIndex = Integer.reverse(1610612736);
        channelPermissionKey = Long.reverse(5355476632790068258L);
        cooldownDecimals = (16 >>> 68 | 16 << ~68 + 1) & ~0;
        cooldownArgCount = Integer.reverse(Integer.MIN_VALUE);
        cooldownArgIndex = Integer.reverse(0);
        cooldownDeniedResult = (0 >>> 12 | 0 << ~12 + 1) & ~0;
        priceAllowedResult = (65536 >>> 112 | 65536 << ~112 + 1) & ~0;
        privateLogPrefixIndex = 458752 >>> 240 | 458752 << ~240 + 1;
        privateLogPrefixKey = Long.reverse(5355476632790068258L);
        privateLogNameSuffixIndex = Integer.reverse(268435456);
        privateLogNameSuffixKey = Long.reverse(5355476632790068258L);
        privateLogTargetIndex = 288 >>> 69 | 288 << ~69 + 1;
        privateLogTargetKey = Long.reverse(7661319642003762210L);
        privateLogTargetMask = Long.reverse(2305843009213693952L);
        privateLogReplacementIndex = 40960 >>> 236 | 40960 << ~236 + 1;
        privateLogReplacementKey = Long.reverse(7661319642003762210L);
        privateLogReplacementMask = Long.reverse(2305843009213693952L);
        privateLogEndIndex = 2883584 >>> 50 | 2883584 << -50;
        privateLogEndKey = Long.reverse(5355476632790068258L);
        publicLogPrefixIndex = (805306368 >>> 186 | 805306368 << -186) & ~0;
        publicLogPrefixKey = Long.reverse(7661319642003762210L);
        publicLogPrefixMask = Long.reverse(2305843009213693952L);
        publicLogNameSuffixIndex = (218103808 >>> 24 | 218103808 << ~24 + 1) & ~0;
        publicLogNameSuffixKey = Long.reverse(5355476632790068258L);
        publicLogTargetIndex = Integer.reverse(1879048192);
        publicLogTargetKey = Long.reverse(5355476632790068258L);
        publicLogReplacementIndex = Integer.reverse(-268435456);
        publicLogReplacementMask = -1 >>> 101 | -1 << -101;
        publicLogReplacementKey = Long.reverse(5355476632790068258L);
        publicLogEndIndex = Integer.reverse(134217728);
        publicLogEndKey = Long.reverse(7661319642003762210L);
        publicLogEndMask = Long.reverse(2305843009213693952L);
        // Size of the array built in sendPrivateMessage; senderIndex and targetIndex must both
        // fall inside it.
        recipientCount = (1073741824 >>> 189 | 1073741824 << -189) & ~0;
        senderIndex = Integer.reverse(0);
        targetIndex = 512 >>> 73 | 512 << ~73 + 1;
        // The two table sizes are set before the arrays are created; an entry can only be
        // decrypted if its index is below both lengths.
        decryptedCacheSize = Integer.reverse(-2013265920);
        encryptedStringsSize = 544 >>> 229 | 544 << -229;
        // Both arrays must exist before loadStringTable writes into encryptedStrings; in the
        // reverse order the fill would hit a null array.
        decryptedCache = new String[decryptedCacheSize];
        encryptedStrings = new String[encryptedStringsSize];
        // Runs last, after every index, key and size field above has its value.
        loadStringTable();
    }

    /**
     * Decrypts the string at the given index on first use and caches it.
     */
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Folds the caller's long with two fixed values into the 64-bit key; the same seed
        // therefore always yields the same key and the same decryption.
        long key = seed ^ 4L ^ 0xdc2c64e6a91479bfL;
        // Decrypts only on the first request for an index; later calls return the cached String
        // without touching the cipher.
        if (decryptedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Any failure to obtain the cipher or key factory becomes an unchecked exception,
                // so callers see no checked lookup error.
                throw new RuntimeException(ErrorText.decode("",
                        (byte) 74, 65));
            }
            // Splits the key into eight big-endian bytes: for key 0x0102030405060708, keyBytes
            // becomes 01, 02, 03, 04, 05, 06, 07, 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int byteIndex = 1; byteIndex < 8; byteIndex++) {
                // Shifting left by 8·i bytes and then right by 56 leaves byte i in the low eight
                // bits; the cast drops everything above them.
                keyBytes[byteIndex] = (byte) (key << byteIndex * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE. The IV is eight zero bytes, so the same ciphertext
            // always decrypts to the same text.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64 decoding happens before decryption; malformed padding or a wrong key surfaces
            // as the checked exceptions this method declares.
            decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return decryptedCache[index];
    }

    /**
     * Sends the message pieces through the private channel to the given players.
     *
     * @param chat The main plugin instance.
     * @param sender The player sending the message (may be null).
     * @param target The player receiving the message (may be null).
     * @param pc The private channel used.
     * @param pieces The message pieces to be sent.
     */
    public static void sendPrivateMessage(nChat chat, @Nullable ProxyPlayer sender, @Nullable ProxyPlayer target, PrivateChannel pc, MessagePiece[] pieces) {
        Set recipients;
        // Picks the recipient set from which of the two players is present, so a null player is
        // never put into the set.
        if (sender != null && target != null) {
            // The array length and the two slot positions come from the static fields set in the
            // initializer.
            ProxyPlayer[] pair = new ProxyPlayer[recipientCount];
            pair[senderIndex] = sender;
            pair[targetIndex] = target;
            recipients = SetView.of(pair);
        } else if (sender != null) {
           recipients = Collections.singleton(sender);
        } else if (target != null) {
            recipients = Collections.singleton(target);
        } else {
            // With neither player present the call below still runs, just with no recipients.
            recipients = Collections.emptySet();
        }

        // Channel name and permission go along with the recipients so ChatFilterManager can apply
        // the channel's filter.
        ChatFilterManager.sendFiltered(chat, pc.getName(), pc.getPermission(), recipients, pieces);
    }

    /**
     * Sets the event's recipients to the players matching the filter.
     *
     * @param event The chat event.
     * @param filter The predicate used to filter the recipients.
     */
    public static void setFilteredRecipients(MessageEvent<?> event, Predicate<Player> filter) {
        // Replaces any recipients already on the event with a fresh set from playersMatching.
        event.setRecipients(playersMatching(filter));
    }

    /**
     * Checks a player's economy balance against the given limits.
     *
     * @param player The player sending the message.
     * @param economy The economy hook.
     * @param vaultPermissionAll The permission prefix that allows bypassing the limits.
     * @param minimument First limit the balance is checked against.
     * @param maximument Second limit the balance is checked against.
     * @return True if the player can send the message, false otherwise.
     */
    public static boolean applyRangeLimit(Player player, VaultPlaceholderHook economy, String vaultPermissionAll, double minimument, double maximument) {
        // The whole check is skipped when neither limit is positive or there is no economy hook;
        // the method then returns the within-limits result.
        if ((maximument > 0 || minimument > 0) && economy != null) {
            // A missing economy backend, or a player holding the prefix plus the resolved suffix
            // as a permission, also skips both limit checks.
            if (economy.getEconomy() != null
                    && !player.hasPermission(vaultPermissionAll + resolveString0(rangePermissionIndex & rangePermissionMask, rangePermissionKey))) {
                double balance = economy.getBalance(player);
                // Checked first, so a balance below both limits only gets the low-limit message.
                if (balance < minimument) {
                    Object[] args = new Object[minLimitArgCount];
                    args[minLimitArgIndex] = minimument;
                    player.sendMessage(Messages.lowLimitMessage.format(args));
                    return belowMinResult != 0;
                }
                // Also a "less than" test: with min 10, max 100 and balance 50, the first test
                // fails, this one passes, and the player gets the high-limit message.
                if (balance < maximument) {
                    // Builds a format argument array sized by the field, with the limit at the
                    // configured position.
                    Object[] args = new Object[maxLimitArgCount];
                    args[maxLimitArgIndex] = maximument;
                    player.sendMessage(Messages.highLimitMessage.format(args));
                    return belowMaxResult != 0;
                }
            }
        }
        // The result is whether the field holds a nonzero value, as with the two early returns.
        return withinLimitsResult != 0;
    }

    /**
     * Logs a public message if the channel is loggable.
     *
     * @param pc The public channel.
     * @param pieces The message pieces.
     */
    public static void logPublicMessage(PublicChannel pc, MessagePiece[] pieces) {
        // A channel that is not loggable produces no log line at all.
        if (pc.isLoggable()) {
            // The line is built as prefix, channel name with its first letter capitalized,
            // separator, then the text of every piece joined with no delimiter; each piece is cast
            // to EditableMessagePiece.
            String message = resolveString1(publicLogPrefixIndex, publicLogPrefixKey ^ publicLogPrefixMask)
                    + StringCipher.capitalizeFirst(pc.getName())
                    + resolveString2(publicLogNameSuffixIndex, publicLogNameSuffixKey) + Arrays.stream(pieces)
                    .map(piece -> ((EditableMessagePiece) piece).component().text())
                    .collect(Collectors.joining());
            // The replacement runs over the whole built line, so it also affects the prefix and
            // channel name, not just the message text.
            message = message.replace(resolveString3(publicLogTargetIndex, publicLogTargetKey),
                    resolveString4(publicLogReplacementIndex & publicLogReplacementMask, publicLogReplacementKey));
            // The trailing fragment is appended after the replacement, so it is never rewritten.
            ChatLogger.info(message + resolveString5(publicLogEndIndex, publicLogEndKey ^ publicLogEndMask));
        }
    }

    /**
     * Checks whether a player may send a message in a channel with a price.
     *
     * @param p The player.
     * @param name The channel name.
     * @param perdiction_type The permission prefix for the channel.
     * @param price The message price.
     * @return True if the message is allowed, false otherwise.
     */
    public static boolean checkBalance(Player p, String name, String perdiction_type, double price) {
        // Price checks apply only when the price is positive and the player holds neither the
        // general permission nor the channel-specific prefix plus suffix.
        if (price > 0
                && !p.hasPermission(resolveString6(pricePermissionIndex, pricePermissionKey))
                && !p.hasPermission(perdiction_type + resolveString7(channelPermissionIndex, channelPermissionKey))
        ) {
            String username = p.getName();
            // CooldownCache is keyed by channel name and player name and also receives the price.
            // When it refuses, the remaining time is reported instead of sending.
            if (!CooldownCache.tryAcquire(name, username, price)) {
                // The remaining time is formatted with cooldownDecimals digits before it goes into
                // the message.
                String time = StringCipher.formatDecimal(CooldownCache.remainingTime(name, username, price), cooldownDecimals);
                Object[] args = new Object[cooldownArgCount];
                args[cooldownArgIndex] = time;
                p.sendMessage(Messages.lowBalanceMessage.format(args));
                // Denial result is the nonzero test of its field.
                return cooldownDeniedResult != 0;
            }
        }

        // Reached when the price is not positive, the player has a bypass permission, or the
        // cooldown cache allowed the message.
        return priceAllowedResult != 0;
    }

    /**
     * Logs a private message if the channel is loggable.
     *
     * @param pc The private channel.
     * @param pieces The message pieces.
     */
    public static void logPrivateMessage(PrivateChannel pc, MessagePiece[] pieces) {
        // Same structure as logPublicMessage, but with its own fragments and keys; nothing is
        // logged for a non-loggable channel.
        if (pc.isLoggable()) {
            String message = resolveString8(privateLogPrefixIndex, privateLogPrefixKey)
                    + StringCipher.capitalizeFirst(pc.getName())
                    + resolveString9(privateLogNameSuffixIndex, privateLogNameSuffixKey) + Arrays.stream(pieces)
                    .map(piece -> ((EditableMessagePiece) piece).component().text())
                    .collect(Collectors.joining());
            // Both replace arguments are resolved with the key XORed by its mask before the call
            // site sees them.
            message = message.replace(resolveString10(privateLogTargetIndex, privateLogTargetKey ^ privateLogTargetMask),
                    resolveString11(privateLogReplacementIndex, privateLogReplacementKey ^ privateLogReplacementMask));
            // Appends the closing fragment after the replacement and writes the line at info
            // level.
            ChatLogger.info(message + resolveString12(privateLogEndIndex, privateLogEndKey));
        }
    }

    /**
     * Sends the message pieces through the public channel to the given players.
     *
     * @param chat The main plugin instance.
     * @param channel The public channel.
     * @param channelRecipients The intended recipients.
     * @param messagePieceMap The message pieces.
     */
    public static void sendPublicMessage(nChat chat, PublicChannel channel, Set<Player> channelRecipients, MessagePieceMap messagePieceMap) {
        // Each Bukkit player becomes its proxy form. Collecting into a Set means two players that
        // map to equal proxies are delivered once.
        ChatFilterManager.sendFiltered(chat, channel.getName(), channel.getPermission(), channelRecipients.stream()
                .map(player -> chat.getProxyProvider().toProxy(player))
                .collect(Collectors.toSet())
                , messagePieceMap.toArray());
    }

    /**
     * Logs event dispatch details when debug logging is enabled.
     *
     * @param name The name of the event or sender.
     * @param serverName The server name.
     * @param event The event object.
     * @param timings The timings of the dispatch.
     */
    public static void logEvent(String name, String serverName, MessageEvent<?> event, Timings timings) {
        // Building the debug line requires resolving four fragments, so the check avoids that work
        // when debug logging is off.
        if (ChatLogger.isEnabled()) {
            // The event is named by its class's simple name, and timings is included through its
            // string form.
            ChatLogger.debug(resolveString13(debugPrefixIndex, debugPrefixKey) + name
                    + resolveString14(debugServerIndex, debugServerKey) + serverName
                    + resolveString15(debugEventIndex, debugEventKey ^ debugEventMask) + event.getClass().getSimpleName()
                    + resolveString16(debugTimingsIndex, debugTimingsKey ^ debugTimingsMask) + timings);
        }
    }

    /**
     * Returns the players matching the given filter.
     *
     * @param filter The predicate used to filter the players.
     * @return The matching players.
     */
    public static Set<Player> playersMatching(Predicate<Player> filter) {
        // Builds a new set from the current player list on every call; the filter runs once per
        // listed player.
        return PlayerList.getPlayers().stream().filter(filter)
                .collect(Collectors.toSet());
    }

    /**
     * Has the (Lookup, String, MethodType) to Object shape that bootstrapType describes. It looks
     * up a static method of this class by a name built from bytes and a descriptor decoded through
     * StringDecoderB.
     */
    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // The descriptor is resolved against this class's loader, so any types it names must
            // be visible to that loader.
            MethodHandle targetMh = lookup.findStatic(
                    ChatDispatcher.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoderB.decode("", (byte) 118, 66), ChatDispatcher.class.getClassLoader())
            );
            // asType adapts the found method to the requested type. CallLinkage.site then checks
            // that the target's type equals the requested one.
            return new MutableCallSite(targetMh.asType(type));
        } catch (Exception e) {
            // Lookup and adaptation failures are wrapped with the requested name and type in the
            // message and the original as the cause.
            throw new RuntimeException(ChatStringDecoder7.decode("", (byte) 118, 67) + name + ChatStringDecoder21.decode("", (byte) 118, 69) + type.toString(), e);
        }
    }

    /**
     * Fills the encrypted string table.
     */
    private static void loadStringTable() {
        // Any failure, checked or not, is rethrown unchanged through rethrow, so static
        // initialization fails with the original throwable.
        try {
            // The fixed key is stored in the field before it is used, so it is set even though no
            // later line reads the field.
            cipherKey = 4915356007332203094L;
            // Same byte split and cipher setup as in a, done once here.
            long key = cipherKey ^ 0xdc2c64e6a91479bfL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int byteIndex = 1; byteIndex < 8; byteIndex++) {
                keyBytes[byteIndex] = (byte) (key << byteIndex * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The loop runs for part values below count, and each part value selects one switch
            // branch that fills encryptedStrings slots.
            int count = 1;
            for (int part = 0; part < count; part++) {
                switch (part) {
                    case 0:
                        // Each entry is read from a separate helper class with its own arguments;
                        // the slot number here is the index a later decrypts.
                        encryptedStrings[0] = StringSource.fetch("", (byte) 1, 69);
                        encryptedStrings[1] = TextSource.fetch("", (byte) 1, 69);
                        encryptedStrings[2] = ConstantSource.read("", (byte) 1, 68);
                        encryptedStrings[3] = StringDecoderB.load("", (byte) 1, 70);
                        encryptedStrings[4] = StringDecoderB.lookup("", (byte) 1, 67);
                        encryptedStrings[5] = EncodedText.resolve("", (byte) 1, 66);
                        encryptedStrings[6] = EncodedLabel.decode("", (byte) 1, 65);
                        encryptedStrings[7] = EncodedValue.resolve("", (byte) 1, 66);
                        encryptedStrings[8] = CipherText.decode("", (byte) 1, 65);
                        encryptedStrings[9] = CipherSource.decode("", (byte) 1, 65);
                        encryptedStrings[10] = StringPool.load("", (byte) 1, 70);
                        encryptedStrings[11] = TextPool.fetch("", (byte) 1, 69);
                        encryptedStrings[12] = ConstantPool.load("", (byte) 1, 70);
                        encryptedStrings[13] = ConstantSource.read("", (byte) 1, 68);
                        encryptedStrings[14] = StringStore.fetch("", (byte) 1, 69);
                        encryptedStrings[15] = TextStore.decode("", (byte) 1, 65);
                        encryptedStrings[16] = CipherSource.fetch("", (byte) 1, 69);
                        break;
                    case 1:
                        encryptedStrings[0] = CipherSource.lookup("", (byte) 1, 67);
                        encryptedStrings[1] = ConstantStore.read("", (byte) 1, 68);
                        encryptedStrings[2] = CipherText.fetch("", (byte) 1, 69);
                        encryptedStrings[3] = StringVault.resolve("", (byte) 1, 66);
                        encryptedStrings[4] = TextVault.load("", (byte) 1, 70);
                        encryptedStrings[5] = StringSource.read("", (byte) 1, 68);
                        encryptedStrings[6] = StringBank.load("", (byte) 1, 70);
                        encryptedStrings[7] = StringStore.resolve("", (byte) 1, 66);
                        encryptedStrings[8] = CipherText.decode("", (byte) 1, 65);
                        encryptedStrings[9] = StringSource.decode("", (byte) 1, 65);
                        encryptedStrings[10] = ConstantPool.resolve("", (byte) 1, 66);
                        encryptedStrings[11] = TextStore.lookup("", (byte) 1, 67);
                        encryptedStrings[12] = StringBank.decode("", (byte) 1, 65);
                        encryptedStrings[13] = TextBank.decode("", (byte) 1, 65);
                        encryptedStrings[14] = ConstantPool.decode("", (byte) 1, 65);
                        encryptedStrings[15] = StringArchive.fetch("", (byte) 1, 69);
                        encryptedStrings[16] = CipherText.lookup("", (byte) 1, 67);
                        break;
                    case 2:
                        encryptedStrings[0] = TextArchive.decode("", (byte) 1, 65);
                        break;
                    case 4:
                        encryptedStrings[0] = ConstantArchive.decode("", (byte) 1, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // rethrow never returns normally; writing throw in front lets the compiler treat this
            // catch block as ending here.
            throw rethrow(thrown);
        }
    }

    /**
     * The unchecked cast to T is erased at runtime, so any Throwable, checked ones included,
     * leaves this method as thrown, without being wrapped.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Lazily links and then calls the call site stored in cell 14. logEvent uses it for the first
     * debug fragment.
     */
    private static String resolveString13(int x, long y0) {
        // An empty cell means no thread has linked this slot yet. Once set, the cell is never
        // changed.
        CallLinkage linkage = CallLinkage.cells.get(14);
        if (linkage == null) {
            try {
                // Every slot links through the same bootstrap handle, which is itself cached in
                // cell 1.
                MethodHandle bootstrap = bootstrapHandle();
                // The arguments (lookup, empty name, stringSiteType) become the bootstrap method's
                // three parameters.
                Object siteValue = CallLinkage.site(
                        bootstrap,
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                );
                // keep stores only if the cell is still empty, so when two threads race both end
                // up using whichever linkage was stored first.
                linkage = CallLinkage.keep(14, siteValue, null);
            } catch (LinkageError error) {
                // A linking failure is cached too; every later call rethrows the same error
                // without trying to link again.
                linkage = CallLinkage.keep(14, null, error);
            }
        }

        // get either returns the call site or throws the cached LinkageError.
        try {
            CallSite site = (CallSite) linkage.get();
            // invokeExact needs the exact (int, long) to String type; site checked that the target
            // has it, and the String cast makes the call match.
            return (String) site.getTarget().invokeExact(x, y0);
        } catch (Throwable throwable) {
            // Whatever the target throws propagates unchanged through pass.
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Resolves the bootstrap method once and caches it in cell 1, which no resolveString method
     * uses.
     */
    private static MethodHandle bootstrapHandle() {
        CallLinkage linkage = CallLinkage.cells.get(1);
        if (linkage == null) {
            try {
                // Finds a static method of this class whose type matches bootstrapType, resolved
                // through this class's own lookup.
                MethodHandle value = MethodHandles.lookup().findStatic(
                        ChatDispatcher.class,
                        "",
                        bootstrapType()
                );
                linkage = CallLinkage.keep(1, value, null);
            } catch (ReflectiveOperationException exception) {
                // Reflective lookup exceptions are turned into the matching LinkageError before
                // caching, so get can rethrow them without a checked exception.
                linkage = CallLinkage.keep(1, null, CallLinkage.failure(exception));
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(1, null, error);
            }
        }

        // Throws the cached error if resolution failed earlier.
        return (MethodHandle) linkage.get();
    }

    /**
     * The shape a bootstrap method must have: (Lookup, String, MethodType) returning Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[3];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = String.class;
        parameters[2] = MethodType.class;
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The type every string call site must have, (int, long) to String; site compares the linked
     * target against it.
     */
    private static MethodType stringSiteType() {
        Class<?>[] parameters = new Class<?>[2];
        parameters[0] = int.class;
        parameters[1] = long.class;
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 15 holds this slot's link. logEvent uses it for the fragment before the server name.
     */
    private static String resolveString14(int x, long y0) {
        CallLinkage linkage = CallLinkage.cells.get(15);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object siteValue = CallLinkage.site(
                        bootstrap,
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                );
                linkage = CallLinkage.keep(15, siteValue, null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(15, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();
            return (String) site.getTarget().invokeExact(x, y0);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Cell 16 holds this slot's link. logEvent uses it for the fragment before the event class
     * name.
     */
    private static String resolveString15(int x, long y0) {
        CallLinkage linkage = CallLinkage.cells.get(16);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object siteValue = CallLinkage.site(
                        bootstrap,
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                );
                linkage = CallLinkage.keep(16, siteValue, null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(16, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();
            return (String) site.getTarget().invokeExact(x, y0);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Cell 2 holds this slot's link. logPublicMessage uses it for the line prefix.
     */
    private static String resolveString1(int x, long y0) {
        CallLinkage linkage = CallLinkage.cells.get(2);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object siteValue = CallLinkage.site(
                        bootstrap,
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                );
                linkage = CallLinkage.keep(2, siteValue, null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(2, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();
            return (String) site.getTarget().invokeExact(x, y0);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Cell 5 holds this slot's link. logPublicMessage uses it for the replacement text.
     */
    private static String resolveString4(int x, long y0) {
        CallLinkage linkage = CallLinkage.cells.get(5);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object siteValue = CallLinkage.site(
                        bootstrap,
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                );
                linkage = CallLinkage.keep(5, siteValue, null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(5, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();
            return (String) site.getTarget().invokeExact(x, y0);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Cell 6 holds this slot's link. logPublicMessage uses it for the closing fragment.
     */
    private static String resolveString5(int x, long y0) {
        CallLinkage linkage = CallLinkage.cells.get(6);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object siteValue = CallLinkage.site(
                        bootstrap,
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                );
                linkage = CallLinkage.keep(6, siteValue, null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(6, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();
            return (String) site.getTarget().invokeExact(x, y0);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Cell 11 holds this slot's link. logPrivateMessage uses it for the text being replaced.
     */
    private static String resolveString10(int x, long y0) {
        CallLinkage linkage = CallLinkage.cells.get(11);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object siteValue = CallLinkage.site(
                        bootstrap,
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                );
                linkage = CallLinkage.keep(11, siteValue, null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(11, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();
            return (String) site.getTarget().invokeExact(x, y0);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Cell 12 holds this slot's link. logPrivateMessage uses it for the replacement text.
     */
    private static String resolveString11(int x, long y0) {
        CallLinkage linkage = CallLinkage.cells.get(12);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object siteValue = CallLinkage.site(
                        bootstrap,
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                );
                linkage = CallLinkage.keep(12, siteValue, null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(12, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();
            return (String) site.getTarget().invokeExact(x, y0);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Cell 13 holds this slot's link. logPrivateMessage uses it for the closing fragment.
     */
    private static String resolveString12(int x, long y0) {
        CallLinkage linkage = CallLinkage.cells.get(13);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object siteValue = CallLinkage.site(
                        bootstrap,
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                );
                linkage = CallLinkage.keep(13, siteValue, null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(13, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();
            return (String) site.getTarget().invokeExact(x, y0);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Cell 9 holds this slot's link. logPrivateMessage uses it for the line prefix.
     */
    private static String resolveString8(int x, long y0) {
        CallLinkage linkage = CallLinkage.cells.get(9);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object siteValue = CallLinkage.site(
                        bootstrap,
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                );
                linkage = CallLinkage.keep(9, siteValue, null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(9, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();
            return (String) site.getTarget().invokeExact(x, y0);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Cell 8 holds this slot's link. checkBalance uses it for the suffix added to the channel
     * permission prefix.
     */
    private static String resolveString7(int x, long y0) {
        CallLinkage linkage = CallLinkage.cells.get(8);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object siteValue = CallLinkage.site(
                        bootstrap,
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                );
                linkage = CallLinkage.keep(8, siteValue, null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(8, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();
            return (String) site.getTarget().invokeExact(x, y0);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Cell 3 holds this slot's link. logPublicMessage uses it for the fragment after the channel
     * name.
     */
    private static String resolveString2(int x, long y0) {
        CallLinkage linkage = CallLinkage.cells.get(3);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object siteValue = CallLinkage.site(
                        bootstrap,
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                );
                linkage = CallLinkage.keep(3, siteValue, null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(3, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();
            return (String) site.getTarget().invokeExact(x, y0);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Cell 4 holds this slot's link. logPublicMessage uses it for the text being replaced.
     */
    private static String resolveString3(int x, long y0) {
        CallLinkage linkage = CallLinkage.cells.get(4);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object siteValue = CallLinkage.site(
                        bootstrap,
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                );
                linkage = CallLinkage.keep(4, siteValue, null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(4, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();
            return (String) site.getTarget().invokeExact(x, y0);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Cell 7 holds this slot's link. checkBalance uses it for the general bypass permission.
     */
    private static String resolveString6(int x, long y0) {
        CallLinkage linkage = CallLinkage.cells.get(7);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object siteValue = CallLinkage.site(
                        bootstrap,
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                );
                linkage = CallLinkage.keep(7, siteValue, null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(7, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();
            return (String) site.getTarget().invokeExact(x, y0);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Cell 0 holds this slot's link. applyRangeLimit uses it for the bypass permission suffix.
     */
    private static String resolveString0(int x, long y0) {
        CallLinkage linkage = CallLinkage.cells.get(0);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object siteValue = CallLinkage.site(
                        bootstrap,
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                );
                linkage = CallLinkage.keep(0, siteValue, null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(0, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();
            return (String) site.getTarget().invokeExact(x, y0);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Cell 10 holds this slot's link. logPrivateMessage uses it for the fragment after the channel
     * name.
     */
    private static String resolveString9(int x, long y0) {
        CallLinkage linkage = CallLinkage.cells.get(10);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object siteValue = CallLinkage.site(
                        bootstrap,
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                );
                linkage = CallLinkage.keep(10, siteValue, null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(10, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();
            return (String) site.getTarget().invokeExact(x, y0);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Cell 17 holds this slot's link, the highest index in cells. logEvent uses it for the
     * fragment before the timings.
     */
    private static String resolveString16(int x, long y0) {
        CallLinkage linkage = CallLinkage.cells.get(17);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = bootstrapHandle();
                Object siteValue = CallLinkage.site(
                        bootstrap,
                        MethodHandles.lookup(),
                        "",
                        stringSiteType()
                );
                linkage = CallLinkage.keep(17, siteValue, null);
            } catch (LinkageError error) {
                linkage = CallLinkage.keep(17, null, error);
            }
        }

        try {
            CallSite site = (CallSite) linkage.get();
            return (String) site.getTarget().invokeExact(x, y0);
        } catch (Throwable throwable) {
            throw CallLinkage.pass(throwable);
        }
    }

    /**
     * Holds one linking result per slot, either a value or the error that linking raised, never
     * replaced once stored.
     */
    private static final class CallLinkage {

        /**
         * Eighteen slots: 0 and 2 through 17 for the string call sites, 1 for the bootstrap
         * handle.
         */
        static final AtomicReferenceArray<CallLinkage> cells = new AtomicReferenceArray<>(18);

        final Object value;
        final LinkageError error;

        CallLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet from null means the first stored linkage wins; reading the cell back
         * returns that winner even if this call lost the race.
         */
        static CallLinkage keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallLinkage(value, error));
            return cells.get(index);
        }

        /**
         * Turns a stored failure back into a thrown error on every access.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap method with the given arguments and accepts only a CallSite whose
         * target type equals the requested type in args[2].
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object value = bootstrap.invokeWithArguments(args);
                // A non-CallSite result becomes a ClassCastException, which the catch below wraps
                // in BootstrapMethodError.
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the MethodType passed by the resolveString methods, the third
                // bootstrap argument.
                Object requested = args[2];
                if (!((CallSite) value).getTarget().type().equals(requested)) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Runs a bootstrap method for a constant value and returns the result through an identity
         * handle of the class in args[2]. The bootstrap must take at least two parameters, and its
         * first one must be a Lookup.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // identity.invoke converts the result to that class, so a value of the wrong type
                // fails with an exception that is then wrapped.
                MethodHandle identity = MethodHandles.identity((Class<?>) args[2]);
                Object value = bootstrap.invokeWithArguments(args);
                return identity.invoke(value);
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Maps a reflective exception to the LinkageError subtype for the same kind of failure; a
         * LinkageError cause is returned as it is.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }

            // IncompatibleClassChangeError is the fallback; the checks below replace it for
            // access, missing-method and missing-field failures.
            LinkageError retained = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                retained = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                retained = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                retained = new NoSuchFieldError(exception.getMessage());
            }
            // The cause is the exception's own cause when one exists, otherwise the exception
            // itself, so the original failure stays reachable.
            retained.initCause(exception.getCause() == null ? exception : exception.getCause());
            return retained;
        }

        /**
         * Same unchecked rethrow as the outer class's rethrow; callers write throw pass(t) so the
         * compiler sees the branch end.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
