/*
 * Provides static helpers for a chat system: charging a player for a channel action unless a
 * bypass permission applies, checking a placeholder value against minimum and maximum bounds,
 * writing debug and channel log lines, picking recipients among online players, and forwarding
 * private and public messages to remote peers. Most fixed texts these helpers use, such as
 * permission names and log labels, are fetched at runtime through string-lookup methods that pass
 * an int index and a long key taken from static fields. Each lookup method links a call site once,
 * through the nested link cache, using bootstrap; that call site reaches the decrypting method a,
 * which decodes one entry of encryptedStrings and caches the text in decryptedStrings. The static
 * initializer must run first: it sets every int and long field, allocates both tables and fills
 * the ciphertext table.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.internal.MessageEvent;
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

public class ChatMessages {

    // Base64 ciphertext, decrypted on demand by a(int, long)
    private static String[] encryptedStrings;

    /**
     * Length used to allocate encryptedStrings in the static block; it must cover every slot
     * written by initEncryptedStrings and every index later passed to a.
     */
    private static int encryptedCount;

    // Cache of already decrypted entries
    private static String[] decryptedStrings;

    /**
     * Length used to allocate decryptedStrings; an index passed to a must be below both this and
     * encryptedCount, or the array access throws ArrayIndexOutOfBoundsException.
     */
    private static int decryptedCount;

    /**
     * Set at the start of initEncryptedStrings and combined there by XOR with the same 64-bit mask
     * that a applies to its key.
     */
    private static long keySeed;

    /**
     * Runs once, from the end of the static block, and fills encryptedStrings from helper
     * decoders, so that array must already be allocated when it is called. It also builds a
     * decrypt-mode cipher with a key derived from keySeed, using the same steps as a.
     */
    private static void initEncryptedStrings() {
        try {
            keySeed = 4029594911513329380L;
            long key = keySeed ^ 0x6902a59d0ae13959L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // Unpacks the long into eight bytes, most significant first: byte i is (key << 8i) >>>
            // 56, and byte 0 is just the i = 0 case of that formula. For example, a key of
            // 0x0102030405060708 yields the bytes 01, 02 and so on up to 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, the IV is eight zero bytes, and DESKeySpec reads the
            // first eight bytes of keyBytes as the key.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int stages = 1;
            // Each pass of the loop selects one case by stage and writes table slots from helper
            // decoders; a slot left null makes a throw NullPointerException when it tries to
            // Base64-decode that slot.
            for (int stage = 0; stage < stages; stage++) {
                switch (stage) {
                    case 0:
                        // Each slot takes a helper's output for a fixed byte and int pair; the
                        // slot number is the index that the lookup methods later pass to a.
                        encryptedStrings[0] = ServerStrings.unscramble("", (byte) 39, 67);
                        encryptedStrings[1] = FriendStrings.unscramble("", (byte) 39, 67);
                        encryptedStrings[2] = StringDecoder3Helper.decode("", (byte) 39, 65);
                        encryptedStrings[3] = ItemStrings.unscramble("", (byte) 39, 67);
                        encryptedStrings[4] = MessageStrings.unscramble("", (byte) 39, 67);
                        encryptedStrings[5] = PermissionStrings.decrypt("", (byte) 39, 66);
                        encryptedStrings[6] = MessageStrings.restore("", (byte) 39, 70);
                        encryptedStrings[7] = FriendStrings.restore("", (byte) 39, 70);
                        encryptedStrings[8] = ActionStrings.decrypt("", (byte) 39, 66);
                        encryptedStrings[9] = ConfigStrings.reveal("", (byte) 39, 69);
                        encryptedStrings[10] = ItemStrings.reveal("", (byte) 39, 69);
                        encryptedStrings[11] = StringDecoderHelper.unmask("", (byte) 39, 68);
                        encryptedStrings[12] = ErrorMessageDecoder.unscramble("", (byte) 39, 67);
                        encryptedStrings[13] = MessageDecoderHelper.restore("", (byte) 39, 70);
                        encryptedStrings[14] = ErrorStrings.unmask("", (byte) 39, 68);
                        encryptedStrings[15] = Base64Util.reveal("", (byte) 39, 69);
                        encryptedStrings[16] = StringCipherHelper.unmask("", (byte) 39, 68);
                        break;
                    case 1:
                        encryptedStrings[0] = ConfigStrings.restore("", (byte) 39, 70);
                        encryptedStrings[1] = MessageDecoderHelper.decode("", (byte) 39, 65);
                        encryptedStrings[2] = MessageStrings.unscramble("", (byte) 39, 67);
                        encryptedStrings[3] = NoticeStrings.decode("", (byte) 39, 65);
                        encryptedStrings[4] = Base64Util.reveal("", (byte) 39, 69);
                        encryptedStrings[5] = CommandStrings.reveal("", (byte) 39, 69);
                        encryptedStrings[6] = StringDecoder3Helper.decode("", (byte) 39, 65);
                        encryptedStrings[7] = ChannelStrings.unmask("", (byte) 39, 68);
                        encryptedStrings[8] = HelpStrings.reveal("", (byte) 39, 69);
                        encryptedStrings[9] = StringDecoder16Helper.restore("", (byte) 39, 70);
                        encryptedStrings[10] = ServerStrings.unscramble("", (byte) 39, 67);
                        encryptedStrings[11] = StringDecoderHelper.restore("", (byte) 39, 70);
                        encryptedStrings[12] = SoundStrings.reveal("", (byte) 39, 69);
                        encryptedStrings[13] = DescriptorDecoder2.reveal("", (byte) 39, 69);
                        encryptedStrings[14] = MessageStrings.decode("", (byte) 39, 65);
                        encryptedStrings[15] = ServerStrings.unmask("", (byte) 39, 68);
                        encryptedStrings[16] = MessageFormatterHelper.decrypt("", (byte) 39, 66);
                        break;
                    case 2:
                        encryptedStrings[0] = DescriptorDecoder.decrypt("", (byte) 39, 66);
                        break;
                    case 4:
                        encryptedStrings[0] = StringDecoder3Helper.restore("", (byte) 39, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable ex) {
            // rethrow lets any throwable, checked or not, leave this method undeclared; because
            // this runs during class initialization, a throwable that is not an Error reaches
            // callers wrapped in ExceptionInInitializerError, and the class stays unusable.
            throw rethrow(ex);
        }
    }

    /**
     * Decides whether a player may pay price for an action and returns one of four int flags from
     * the static block as a boolean (flag != 0). The checks run in order: a non-positive price
     * returns before any permission or balance check, and either bypass permission skips payment.
     * That is the fixed one, or permissionPrefix plus a fixed suffix. Otherwise the price is
     * withdrawn from the account that channelManager keys by permission, and the player is told
     * their balance only when withdraw reports failure.
     */
    public static boolean tryCharge(Player player, ChannelManager channelManager, String permission, String permissionPrefix, double price) {
        // Zero and negative prices are handled alike, so a price of 0 never touches the balance.
        if (price <= 0) {
            return noBalanceAllowed != 0;
        } else if (player.hasPermission(chargeBypassPermission(permissionKeyInt, permissionKeyLong)) || player.hasPermission(permissionPrefix + chargeBypassSuffix(permissionSuffixInt, permissionSuffixLong))) {
            return permissionAllowFlag != 0;
        } else if (channelManager.withdraw(permission, price)) {
            return chargeOkFlag != 0;
        } else {
            // The balance is read after the failed withdraw and formatted with labelKey. It is
            // then placed at denyIndex in an argument array of denyArgCount slots for the
            // INSUFFICIENT_FUNDS template; denyIndex must be below denyArgCount, or the store
            // throws.
            String name = TextFormatUtil.format(channelManager.getBalance(permission), labelKey);
            Object[] args = new Object[denyArgCount];
            args[denyIndex] = name;
            player.sendMessage(Messages.INSUFFICIENT_FUNDS.format(args));
            return denyAllowFlag != 0;
        }
    }

    /**
     * Compares a player's placeholder value with min and max and messages the player about the
     * first bound that fails. The check is skipped when both bounds are zero or negative, when
     * refresher or its hook is null, or when the player holds permissionPrefix plus the bypass
     * suffix; skipped and passing players reach the same final flag. Example: with min 10 and max
     * 0, a value of 5 takes the BELOW_MINIMUM branch with 10 as its argument. A value of 15 passes
     * the min test, and since 15 < 0 is false, it reaches the last return.
     */
    public static boolean checkRequirement(Player player, PlaceholderRefresher refresher, String permissionPrefix, double min, double max) {
        // The null checks come before getValue, so a null refresher or hook is never dereferenced,
        // and the permission lookup runs only when every earlier test passes.
        if ((max > 0 || min > 0) && refresher != null && refresher.getHook() != null && !player.hasPermission(permissionPrefix + requirementBypassSuffix(balanceKeyInt, balanceKeyLong))) {
            double value = refresher.getValue(player);
            if (value < min) {
                Object[] args = new Object[balanceArgCount];
                args[balanceArgIndex] = min;
                player.sendMessage(Messages.BELOW_MINIMUM.format(args));
                return balanceSentFlag != 0;
            }
            // Reached only when value is at least min, so at most one message is sent per call.
            if (value < max) {
                Object[] args = new Object[balanceTwoArgCount];
                args[balanceArgIndexTwo] = max;
                player.sendMessage(Messages.BELOW_MAXIMUM.format(args));
                return balanceFallbackFlag != 0;
            }
        }
        return balanceDenyFlag != 0;
    }

    /**
     * Builds the debug line only when debugging is on, so disabled logging pays no string-lookup
     * or concatenation cost. The line joins name, msg, the simple name of the event's runtime
     * class and timeline, each preceded by a looked-up label. event must be non-null because
     * getClass is called on it, while a null timeline prints as the text null.
     */
    public static void logEventDebug(String name, String msg, MessageEvent<?> event, ChatTimeline timeline) {
        if (ErrorLogger.isDebugEnabled()) {
            ErrorLogger.debug(debugPrefix(eventPrefixIndexA & eventPrefixIndexB, eventPrefixKey) + name + debugSeparator(eventSeparatorInt, eventSeparatorKeyA ^ eventSeparatorKeyB) + msg + debugEventLabel(eventTypeInt, eventTypeKey) + event.getClass().getSimpleName() + debugTimelineLabel(eventSuffixA, eventSuffixKeyA ^ eventSuffixKeyB) + timeline, new Object[eventArgCount]);
        }
    }

    /**
     * Writes one info line for a private channel, only when the channel is loggable: a looked-up
     * prefix, the formatted channel name, a suffix, and then the text of every piece.
     */
    public static void logPrivateMessage(PrivateChannel privateChannel, MessagePieceMap privateData) {
        if (privateChannel.isLoggable()) {
            String str = privateLogPrefix(privateHeadA, privateHeadKey) + TextFormatUtil.formatName(privateChannel.getName()) + privateLogNameSuffix(privateSuffixHead, privateSuffixKey);

            // Pieces are joined in the iteration order of values() with no separator; each value
            // is cast to ComponentPiece, so any other piece type throws ClassCastException here.
            str += privateData.values().stream()
                    .map(piece -> ((ComponentPiece) piece).component().text())
                    .collect(Collectors.joining());

            // String.replace swaps every literal occurrence of the target for the replacement
            // across the whole line built so far, including the prefix and channel name, not only
            // the message text.
            str = str.replace(privateLogTarget(privateSeparatorInt, privateSeparatorKeyA ^ privateSeparatorKeyB), privateLogReplacement(privateJoinIndex & privateJoinMask, privateJoinKey));
            ErrorLogger.info(str + privateLogSuffix(privateSuffixInt, privateSuffixKeyA ^ privateSuffixKeyB), new Object[logArgCount]);
        }
    }

    /**
     * Overwrites whatever recipient set the event held with a fresh set of the online players that
     * pass recipientFilter.
     */
    public static void applyRecipients(MessageEvent<?> event, Predicate<Player> recipientFilter) {
        event.setRecipients(getOnlinePlayers(recipientFilter));
    }

    /**
     * Mirrors logPrivateMessage for public channels, with separate lookup fields for each label;
     * changing the log format means editing both methods.
     */
    public static void logPublicMessage(PublicChannel publicChannel, MessagePieceMap publicData) {
        if (publicChannel.isLoggable()) {
            String str = publicLogPrefix(publicHeadIndexA & publicHeadIndexB, publicHeadKey) + TextFormatUtil.formatName(publicChannel.getName()) + publicLogNameSuffix(publicSeparatorInt, publicSeparatorKeyA ^ publicSeparatorKeyB);

            // Uses the same ComponentPiece cast as the private log, so a piece of another type
            // makes this throw.
            str += publicData.values().stream()
                    .map(piece -> ((ComponentPiece) piece).component().text())
                    .collect(Collectors.joining());

            // The replacement runs after the message text is appended, so it also rewrites
            // matching text that players typed.
            str = str.replace(publicLogTarget(publicPrefixInt, publicPrefixKeyA ^ publicPrefixKeyB), publicLogReplacement(publicReplaceInt, publicReplaceKeyA ^ publicReplaceKeyB));
            ErrorLogger.info(str + publicLogSuffix(publicHeadMask & publicMaskB, publicCloseKey), new Object[publicArgCount]);
        }
    }

    // Found by name from bootstrap(); decrypts entry index once and caches it
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is mixed by XOR with 0x3a and the shared 64-bit mask. Only the first
        // call's key for an index matters, because later calls return the cached text without
        // decrypting.
        long derivedKey = key ^ 0x3aL ^ 0x6902a59d0ae13959L;
        // A null slot means the entry has not been decrypted yet; two threads arriving together
        // may both decrypt it, and each stores the same text because the inputs are the same.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                // A failure to obtain the cipher or key factory is turned into an unchecked
                // RuntimeException instead of one of the declared checked exceptions.
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(CryptoStrings.reveal("", (byte) 5, 69));
            }
            // Uses the same big-endian unpacking as initEncryptedStrings: keyBytes[0] holds bits
            // 63 to 56 of derivedKey.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (derivedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (derivedKey << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored entry is Base64-decoded, decrypted in one doFinal call and read as UTF-8.
            // A wrong key or a corrupt entry makes doFinal throw BadPaddingException or
            // IllegalBlockSizeException before the store, so the slot stays null and the next call
            // tries again.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    /**
     * Collectors.toSet gives a new set with no defined order; an empty online list, or a filter
     * that rejects everyone, yields an empty set.
     */
    public static Set<Player> getOnlinePlayers(Predicate<Player> recipientFilter) {
        return ChatRecipients.getOnlinePlayers().stream().filter(recipientFilter).collect(Collectors.toSet());
    }

    /**
     * Serves as the bootstrap for every string-lookup call site. It finds a static method of this
     * class by a name and a descriptor built at runtime, adapts it with asType to the type the
     * call site requests, and wraps it in a MutableCallSite. The asType step is what lets
     * CallSiteLink.bind accept the result, since bind requires the target type to equal the
     * requested type.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ChatMessages.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(Base64Util.decrypt("", (byte) 39, 66), ChatMessages.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup failure is rethrown unchecked, with the requested name and type in the
            // message; bind then wraps it in a BootstrapMethodError.
            throw new RuntimeException(ExceptionMessages.restore("", (byte) 39, 70) + name + MessageStrings.unmask("", (byte) 39, 68) + type.toString(), e);
        }
    }

    /**
     * Chooses remote recipients from whichever of sender and receiver are present and forwards the
     * message data with the channel's name and permission. When both are present, they share one
     * set built from an array of peerArrayLength slots; when neither is present, the broadcast
     * still runs with an empty set.
     */
    public static void sendPrivateMessage(nChat chat, @Nullable RemoteChatPeer sender, @Nullable RemoteChatPeer receiver, PrivateChannel channel, MessagePieceMap data) {

        Set<RemoteChatPeer> recipients;
        if (sender != null && receiver != null) {
            // peerIndexFirst and peerIndexSecond must be distinct and below peerArrayLength;
            // otherwise one peer overwrites the other or the store throws.
            RemoteChatPeer[] peers = new RemoteChatPeer[peerArrayLength];
            peers[peerIndexFirst] = sender;
            peers[peerIndexSecond] = receiver;
            recipients = WrappedSet.of(peers);
        } else if (sender != null) {
            // Collections.singleton and emptySet return immutable sets; any attempt to modify
            // recipients further down throws UnsupportedOperationException.
            recipients = Collections.singleton(sender);
        } else if (receiver != null) {
            recipients = Collections.singleton(receiver);
        } else {
            recipients = Collections.emptySet();
        }
        RemoteMessenger.broadcastComponentsToRemote(chat, channel.getName(), channel.getPermission(), recipients, data);
    }

    /**
     * Maps each player recipient to its peer through the chat's registry; collecting to a set
     * means players that map to the same peer produce a single entry.
     */
    public static void sendPublicMessage(nChat chat, PublicChannel channel, Set<Player> playerRecipients, MessagePieceMap data) {
        RemoteMessenger.broadcastComponentsToRemote(chat,
                channel.getName(),
                channel.getPermission(),
                playerRecipients.stream()
                        .map(player -> chat.getPeerRegistry().getPeer(player))
                        .collect(Collectors.toSet()),
                data);
    }

    /**
     * Return flags, array sizes and indices for tryCharge, all assigned in the static block; the
     * flags matter only as zero or non-zero.
     */
    private static int chargeOkFlag;

    private static int denyIndex;

    private static int denyArgCount;

    private static int denyAllowFlag;

    private static int noBalanceAllowed;

    /**
     * Lookup index and key, plus the argument-array sizes, indices and return flags, for
     * checkRequirement.
     */
    private static int balanceKeyInt;

    private static long balanceKeyLong;

    private static int balanceArgIndex;

    private static int balanceArgCount;

    private static int balanceDenyFlag;

    private static int balanceSentFlag;

    private static int balanceArgIndexTwo;

    private static int balanceTwoArgCount;

    private static int balanceFallbackFlag;

    /**
     * Index and key pairs for the two bypass-permission lookups in tryCharge.
     */
    private static int permissionKeyInt;

    private static long permissionKeyLong;

    private static int permissionSuffixInt;

    private static long permissionSuffixLong;

    private static int permissionAllowFlag;

    /**
     * Passed to TextFormatUtil.format together with the balance shown in the insufficient-funds
     * message.
     */
    private static int labelKey;

    /**
     * Assigned by its own initializer rather than in the static block; textual order makes it run
     * before the block. logEventDebug ANDs it with eventPrefixIndexB to form a lookup index.
     */
    private static int eventPrefixIndexA = 0 >>> 15 | 0 << ~15 + 1;

    private static int eventPrefixIndexB;

    /**
     * Lookup ints and keys for the labels in logEventDebug; several keys are formed at the call as
     * the XOR of an A and a B field, so both halves must change together.
     */
    private static long eventPrefixKey;

    private static int eventSeparatorInt;

    private static long eventSeparatorKeyA;

    private static long eventSeparatorKeyB;

    private static int eventTypeInt;

    private static long eventTypeKey;

    private static int eventSuffixA;

    private static long eventSuffixKeyA;

    private static long eventSuffixKeyB;

    private static int eventArgCount;

    /**
     * Length of the argument array passed along with the private log line.
     */
    private static int logArgCount;

    /**
     * Lookup ints and keys for the prefix, name suffix, replacement target, replacement text and
     * closing suffix in logPrivateMessage.
     */
    private static int privateHeadA;

    private static long privateHeadKey;

    private static int privateSuffixHead;

    private static long privateSuffixKey;

    private static int privateSeparatorInt;

    private static long privateSeparatorKeyA;

    private static long privateSeparatorKeyB;

    private static int privateJoinIndex;

    private static long privateJoinKey;

    private static int privateJoinMask;

    private static int privateSuffixInt;

    private static long privateSuffixKeyA;

    private static long privateSuffixKeyB;

    /**
     * Lookup ints and keys for logPublicMessage; index and mask pairs are combined with & at the
     * call, and key pairs with ^.
     */
    private static int publicHeadIndexA;

    private static int publicHeadIndexB;

    private static long publicHeadKey;

    private static int publicSeparatorInt;

    private static long publicSeparatorKeyA;

    private static long publicSeparatorKeyB;

    private static int publicPrefixInt;

    private static long publicPrefixKeyA;

    private static long publicPrefixKeyB;

    private static int publicReplaceInt;

    private static long publicReplaceKeyA;

    private static long publicReplaceKeyB;

    private static int publicHeadMask;

    private static int publicMaskB;

    private static int publicArgCount;

    private static long publicCloseKey;

    /**
     * Array size and slot positions that sendPrivateMessage uses when both peers are present.
     */
    private static int peerArrayLength;

    private static int peerIndexFirst;

    private static int peerIndexSecond;

    /**
     * Sneaky-throw: the unchecked cast to T is erased, so the original throwable is thrown
     * unchanged. The declared RuntimeException return type lets callers write throw rethrow(ex),
     * so the compiler sees that path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Each of the following resolves its string through a call site bound by bootstrap()
    private static String chargeBypassPermission(int index, long key) {
        // Cell 0 of the link cache holds this method's call site. On first use, a call site is
        // bound through bootstrap and stored; if binding raises a LinkageError, that error is
        // stored instead, so every later call rethrows it without retrying. Each lookup method
        // below follows this pattern with its own cell, 2 through 17, while cell 1 holds the
        // bootstrap handle.
        CallSiteLink linked = CallSiteLink.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLink.store(0, CallSiteLink.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.store(0, null, error);
            }
        }
        try {
            // invokeExact needs the static call type to match the call site's type exactly: int
            // and long arguments and a cast to String, matching stringLookupType. Any other cast
            // or argument type throws WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Checked throwables from the decrypting method pass through here undeclared.
            throw CallSiteLink.rethrowChecked(thrown);
        }
    }

    /**
     * Resolves the static bootstrap method of this class once and caches it in cell 1.
     * CallSiteLink.failure converts a reflective failure into the matching LinkageError, which is
     * cached, so every later lookup fails the same way.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLink linked = CallSiteLink.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLink.store(1,
                        MethodHandles.lookup().findStatic(ChatMessages.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLink.store(1, null, CallSiteLink.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLink.store(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Must match the signature of bootstrap, (Lookup, String, MethodType) returning Object, or
        // findStatic fails.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType stringLookupType() {
        // The type of every string-lookup call, (int, long) returning String, which is the same
        // shape as a.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Follows the same link-and-invoke steps as chargeBypassPermission, using cell 2.
     */
    private static String chargeBypassSuffix(int index, long key) {
        CallSiteLink linked = CallSiteLink.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLink.store(2, CallSiteLink.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.store(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLink.rethrowChecked(thrown);
        }
    }

    /**
     * Cell 3, used only by checkRequirement for the bypass suffix.
     */
    private static String requirementBypassSuffix(int index, long key) {
        CallSiteLink linked = CallSiteLink.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLink.store(3, CallSiteLink.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.store(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLink.rethrowChecked(thrown);
        }
    }

    /**
     * Cells 4 to 7 serve the four labels of the debug line.
     */
    private static String debugPrefix(int index, long key) {
        CallSiteLink linked = CallSiteLink.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLink.store(4, CallSiteLink.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.store(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLink.rethrowChecked(thrown);
        }
    }

    private static String debugSeparator(int index, long key) {
        CallSiteLink linked = CallSiteLink.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLink.store(5, CallSiteLink.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.store(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLink.rethrowChecked(thrown);
        }
    }

    private static String debugEventLabel(int index, long key) {
        CallSiteLink linked = CallSiteLink.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLink.store(6, CallSiteLink.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.store(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLink.rethrowChecked(thrown);
        }
    }

    private static String debugTimelineLabel(int index, long key) {
        CallSiteLink linked = CallSiteLink.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLink.store(7, CallSiteLink.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.store(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLink.rethrowChecked(thrown);
        }
    }

    /**
     * Cells 8 to 12 serve the private log line.
     */
    private static String privateLogPrefix(int index, long key) {
        CallSiteLink linked = CallSiteLink.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLink.store(8, CallSiteLink.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.store(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLink.rethrowChecked(thrown);
        }
    }

    private static String privateLogNameSuffix(int index, long key) {
        CallSiteLink linked = CallSiteLink.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLink.store(9, CallSiteLink.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.store(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLink.rethrowChecked(thrown);
        }
    }

    private static String privateLogTarget(int index, long key) {
        CallSiteLink linked = CallSiteLink.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLink.store(10, CallSiteLink.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.store(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLink.rethrowChecked(thrown);
        }
    }

    private static String privateLogReplacement(int index, long key) {
        CallSiteLink linked = CallSiteLink.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLink.store(11, CallSiteLink.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.store(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLink.rethrowChecked(thrown);
        }
    }

    private static String privateLogSuffix(int index, long key) {
        CallSiteLink linked = CallSiteLink.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLink.store(12, CallSiteLink.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.store(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLink.rethrowChecked(thrown);
        }
    }

    /**
     * Cells 13 to 17 serve the public log line.
     */
    private static String publicLogPrefix(int index, long key) {
        CallSiteLink linked = CallSiteLink.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLink.store(13, CallSiteLink.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.store(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLink.rethrowChecked(thrown);
        }
    }

    private static String publicLogNameSuffix(int index, long key) {
        CallSiteLink linked = CallSiteLink.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLink.store(14, CallSiteLink.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.store(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLink.rethrowChecked(thrown);
        }
    }

    private static String publicLogTarget(int index, long key) {
        CallSiteLink linked = CallSiteLink.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLink.store(15, CallSiteLink.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.store(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLink.rethrowChecked(thrown);
        }
    }

    private static String publicLogReplacement(int index, long key) {
        CallSiteLink linked = CallSiteLink.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLink.store(16, CallSiteLink.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.store(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLink.rethrowChecked(thrown);
        }
    }

    /**
     * Cell 17 is the last slot, since the cache holds 18 cells; a new lookup method needs both a
     * new cell number and a larger array.
     */
    private static String publicLogSuffix(int index, long key) {
        CallSiteLink linked = CallSiteLink.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLink.store(17, CallSiteLink.bind(bootstrapHandle(), MethodHandles.lookup(), "", stringLookupType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.store(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLink.rethrowChecked(thrown);
        }
    }

    static {
        // Static setup runs in a fixed order. Every lookup int, key and flag is assigned first,
        // then the two tables are allocated from decryptedCount and encryptedCount, and only then
        // is initEncryptedStrings called, because it writes into encryptedStrings.
        eventPrefixIndexB = Integer.reverse(-1);
        eventPrefixKey = Long.reverse(8898161335641036780L);
        eventSeparatorInt = Integer.reverse(Integer.MIN_VALUE);
        eventSeparatorKeyA = Long.reverse(2845323436455090156L);
        eventSeparatorKeyB = Long.reverse(6629298651489370112L);
        eventTypeInt = Integer.reverse(1073741824);
        eventTypeKey = Long.reverse(8898161335641036780L);
        eventSuffixA = Integer.reverse(-1073741824);
        eventSuffixKeyA = Long.reverse(2845323436455090156L);
        eventSuffixKeyB = Long.reverse(6629298651489370112L);
        eventArgCount = 0 >>> 212 | 0 << ~212 + 1;
        balanceKeyInt = (131072 >>> 239 | 131072 << ~239 + 1) & ~0;
        balanceKeyLong = Long.reverse(8898161335641036780L);
        balanceArgCount = (16 >>> 4 | 16 << -4) & ~0;
        balanceArgIndex = 0 >>> 75 | 0 << ~75 + 1;
        balanceSentFlag = Integer.reverse(0);
        balanceTwoArgCount = 524288 >>> 83 | 524288 << -83;
        balanceArgIndexTwo = Integer.reverse(0);
        balanceFallbackFlag = Integer.reverse(0);
        balanceDenyFlag = 4194304 >>> 54 | 4194304 << ~54 + 1;
        noBalanceAllowed = (134217728 >>> 155 | 134217728 << -155) & ~0;
        permissionKeyInt = (40 >>> 227 | 40 << -227) & ~0;
        permissionKeyLong = Long.reverse(8898161335641036780L);
        permissionSuffixInt = Integer.reverse(1610612736);
        permissionSuffixLong = Long.reverse(8898161335641036780L);
        permissionAllowFlag = 8 >>> 227 | 8 << ~227 + 1;
        chargeOkFlag = Integer.reverse(Integer.MIN_VALUE);
        labelKey = (32768 >>> 175 | 32768 << ~175 + 1) & ~0;
        denyArgCount = 1 >>> 160 | 1 << -160;
        denyIndex = Integer.reverse(0);
        denyAllowFlag = (0 >>> 122 | 0 << ~122 + 1) & ~0;
        privateHeadA = Integer.reverse(-536870912);
        privateHeadKey = Long.reverse(8898161335641036780L);
        privateSuffixHead = Integer.reverse(268435456);
        privateSuffixKey = Long.reverse(8898161335641036780L);
        privateSeparatorInt = (294912 >>> 143 | 294912 << ~143 + 1) & ~0;
        privateSeparatorKeyA = Long.reverse(2845323436455090156L);
        privateSeparatorKeyB = Long.reverse(6629298651489370112L);
        privateJoinIndex = (20971520 >>> 53 | 20971520 << ~53 + 1) & ~0;
        privateJoinMask = (-1 >>> 4 | -1 << -4) & ~0;
        privateJoinKey = Long.reverse(8898161335641036780L);
        privateSuffixInt = -1073741822 >>> 126 | -1073741822 << -126;
        privateSuffixKeyA = Long.reverse(2845323436455090156L);
        privateSuffixKeyB = Long.reverse(6629298651489370112L);
        logArgCount = (0 >>> 253 | 0 << -253) & ~0;
        publicHeadIndexA = Integer.reverse(805306368);
        publicHeadIndexB = Integer.reverse(-1);
        publicHeadKey = Long.reverse(8898161335641036780L);
        publicSeparatorInt = (54525952 >>> 246 | 54525952 << -246) & ~0;
        publicSeparatorKeyA = Long.reverse(2845323436455090156L);
        publicSeparatorKeyB = Long.reverse(6629298651489370112L);
        publicPrefixInt = Integer.reverse(1879048192);
        publicPrefixKeyA = Long.reverse(2845323436455090156L);
        publicPrefixKeyB = Long.reverse(6629298651489370112L);
        publicReplaceInt = (15 >>> 0 | 15 << -0) & ~0;
        publicReplaceKeyA = Long.reverse(2845323436455090156L);
        publicReplaceKeyB = Long.reverse(6629298651489370112L);
        publicHeadMask = Integer.reverse(134217728);
        publicMaskB = Integer.reverse(-1);
        publicCloseKey = Long.reverse(8898161335641036780L);
        publicArgCount = Integer.reverse(0);
        peerArrayLength = (16 >>> 195 | 16 << ~195 + 1) & ~0;
        peerIndexFirst = 0 >>> 111 | 0 << ~111 + 1;
        peerIndexSecond = Integer.reverse(Integer.MIN_VALUE);
        // The table sizes must be assigned before the allocations just below, which read them.
        decryptedCount = Integer.reverse(-2013265920);
        encryptedCount = (2176 >>> 135 | 2176 << -135) & ~0;
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        // A throwable escaping here leaves the class uninitialized, and later uses of the class
        // throw NoClassDefFoundError.
        initEncryptedStrings();
    }

    /**
     * A once-per-slot cache for linked call sites and the bootstrap handle; each cell holds either
     * a value or the LinkageError met while producing it.
     */
    private static final class CallSiteLink {
        static final AtomicReferenceArray<CallSiteLink> cells =
                new AtomicReferenceArray<>(18);
        final Object value;
        final LinkageError error;

        CallSiteLink(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLink store(int cell,
                                  Object value,
                                  LinkageError error) {
            // compareAndSet makes the first stored link win; a thread that loses the race gets the
            // winner's link back from the re-read, so all threads share one entry per cell.
            cells.compareAndSet(cell,
                    null,
                    new CallSiteLink(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached failure is thrown again on every access instead of retrying the link.
            if (this.error != null) throw this.error;
            return this.value;
        }

        /**
         * Runs the bootstrap with (lookup, name, type), checks that it returned a CallSite whose
         * target type equals the requested type in args[2], and returns that call site. Errors
         * pass through unchanged; any other throwable, including the ClassCastException and
         * WrongMethodTypeException raised here, becomes a BootstrapMethodError.
         */
        static Object bind(MethodHandle bootstrap, Object... args) {
            try {
                Object cs = bootstrap.invokeWithArguments(args);
                if (!(cs instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) cs).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return cs;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Variant for bootstraps that produce a constant: the handle must take at least two
         * parameters, with Lookup first. Its result is passed through an identity handle for the
         * class in args[2], which casts or unboxes it to that type and throws if it does not fit.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) !=
                                MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object result = bootstrap.invokeWithArguments(args);
                return MethodHandles.identity((Class<?>) args[2]).invoke(result);
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective failure to the matching linkage error. A LinkageError cause is
         * returned as is; otherwise IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
         * NoSuchFieldError, and anything else becomes IncompatibleClassChangeError, each keeping
         * the message.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            Throwable cause = e.getCause();
            if (cause instanceof LinkageError) return (LinkageError) cause;
            LinkageError err =
                    new java.lang.IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                err = new java.lang.IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                err = new java.lang.NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                err = new java.lang.NoSuchFieldError(e.getMessage());
            }
            // The new error's cause is the original cause when there is one, and otherwise the
            // reflective exception itself.
            err.initCause(e.getCause() == null ? e : e.getCause());
            return err;
        }

        // Rethrows any throwable without declaring it
        static <T extends Throwable> RuntimeException rethrowChecked(Throwable thrown) throws T {
            // Uses the same erased-cast rethrow as the outer class, so the lookup methods can let
            // checked throwables through.
            throw (T) thrown;
        }
    }
}
