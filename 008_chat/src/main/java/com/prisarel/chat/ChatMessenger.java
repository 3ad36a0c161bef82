/*
 * Static helpers for a Bukkit chat plugin that log public and private channel messages, route
 * messages to remote connections through ChatCleaner.dispatch, select online players with a
 * predicate, and gate sending on permission, cooldown and economy balance checks. Every text
 * fragment these helpers splice in comes from a decodeSiteN method, and each numeric argument
 * comes from a static field computed at class load. Each decodeSiteN lazily links a CallSite in
 * its own CallSiteCache slot and invokes the target with an (int, long) pair. The static
 * initializer fills encryptedStrings first, so the table exists before any method runs, and a(int,
 * long) decrypts one entry by index and caches it in decodedStrings.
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

public class ChatMessenger {
    /**
     * These fields are computed once at class initialization through Long.reverse, Integer.reverse
     * or a rotate expression, and the methods read them as indices, array sizes, call-site
     * arguments or boolean results. Where two long fields appear joined by ^ at a call site, the
     * XOR of the pair is the argument, not either field alone.
     */
    private static long keyConstantB = Long.reverse(-6406231057443490568L);
    private static int flagC = Integer.reverse(Integer.MIN_VALUE);
    private static long keyConstantD = Long.reverse(-7415037373974481672L);
    private static long keyConstantE = Long.reverse(4467570830351532032L);
    private static int keyConstantF = Integer.reverse(1073741824);
    private static long keyConstantG = Long.reverse(-6406231057443490568L);
    /**
     * The form (x >>> n | x << -n) is a right rotation by n modulo 32, so 147 rotates by 19, and
     * the trailing & ~0 leaves the value unchanged.
     */
    private static int keyConstantH = (1572864 >>> 147 | 1572864 << -147) & ~0;
    private static long keyConstantI = Long.reverse(-6406231057443490568L);
    private static int flagJ = 64 >>> 132 | 64 << -132;
    private static long keyConstantK = Long.reverse(-7415037373974481672L);
    private static long keyConstantL = Long.reverse(4467570830351532032L);
    /**
     * ~205 + 1 is two's-complement negation and equals -205, so this is the same right rotation as
     * the -n form used elsewhere.
     */
    private static int costArgCount = 8192 >>> 205 | 8192 << ~205 + 1;
    private static int costArgIndex = Integer.reverse(0);
    private static int rejectFlag = 0 >>> 215 | 0 << ~215 + 1;
    private static int costArgCountTwo = Integer.reverse(Integer.MIN_VALUE);
    private static int costArgIndexTwo = Integer.reverse(0);
    private static int acceptFlag = Integer.reverse(0);
    private static int silentFlag = Integer.reverse(Integer.MIN_VALUE);
    private static int allowFlag = Integer.reverse(Integer.MIN_VALUE);
    private static int permissionNodeIndex = Integer.reverse(-1610612736);
    private static long permissionNodeKeyA = Long.reverse(-7415037373974481672L);
    private static long permissionNodeKeyB = Long.reverse(4467570830351532032L);
    private static int dotsOffset = 24 >>> 194 | 24 << -194;
    private static int permissionMask = Integer.reverse(-1);
    private static long logKeyZ = Long.reverse(-6406231057443490568L);
    private static int passFlag = Integer.reverse(Integer.MIN_VALUE);
    private static int denyFlag = (8 >>> 99 | 8 << ~99 + 1) & ~0;
    private static int zeroPadding = (64 >>> 230 | 64 << -230) & ~0;
    private static int messageArgCount = (1048576 >>> 212 | 1048576 << ~212 + 1) & ~0;
    private static int messageArgIndex = Integer.reverse(0);
    private static int failFlag = (0 >>> 250 | 0 << -250) & ~0;
    private static int zeroSeed = 0 >>> 30 | 0 << -30;
    private static int bypassMask = Integer.reverse(-536870912);
    private static int bypassFlag = Integer.reverse(-1);
    private static long replaceKeyD = Long.reverse(-6406231057443490568L);
    private static int prefixLength = 256 >>> 197 | 256 << -197;
    private static long replaceKeyA = Long.reverse(-7415037373974481672L);
    private static long replaceKeyB = Long.reverse(4467570830351532032L);
    private static int channelFlag = Integer.reverse(-1879048192);
    private static long replaceKeyC = Long.reverse(-6406231057443490568L);
    private static int formatMask = Integer.reverse(1342177280);
    private static long formatKeyD = Long.reverse(-7415037373974481672L);
    private static long formatKeyA = Long.reverse(4467570830351532032L);
    private static int separatorMask = (-1073741822 >>> 126 | -1073741822 << -126) & ~0;
    private static long formatKeyB = Long.reverse(-7415037373974481672L);
    private static long formatKeyC = Long.reverse(4467570830351532032L);
    private static int wildcardIndex = Integer.reverse(805306368);
    private static long wildcardKeyA = Long.reverse(-7415037373974481672L);
    private static long wildcardKeyB = Long.reverse(4467570830351532032L);
    private static int suffixMask = (218103808 >>> 184 | 218103808 << ~184 + 1) & ~0;
    private static long logTagKeyA = Long.reverse(-7415037373974481672L);
    private static long logTagKeyB = Long.reverse(4467570830351532032L);
    private static int replaceTargetFlag = (-1073741823 >>> 61 | -1073741823 << -61) & ~0;
    private static long replaceKeyE = Long.reverse(-7415037373974481672L);
    private static long replaceKeyF = Long.reverse(4467570830351532032L);
    private static int replaceTargetMask = Integer.reverse(-268435456);
    private static long spacingKeyA = Long.reverse(-7415037373974481672L);
    private static long spacingKeyB = Long.reverse(4467570830351532032L);
    private static int spacingFlag = (32 >>> 129 | 32 << ~129 + 1) & ~0;
    private static long spacingKeyC = Long.reverse(-6406231057443490568L);
    /**
     * Sets the length of the array that sendPrivateMessage builds for the sender and receiver
     * pair, so both recipient index fields must be below it.
     */
    private static int recipientArrayLength = Integer.reverse(1073741824);
    private static int firstRecipientIndex = (0 >>> 195 | 0 << ~195 + 1) & ~0;
    private static int secondRecipientIndex = Integer.reverse(Integer.MIN_VALUE);
    /**
     * Sets the size of decodedStrings, so every index passed to a(int, long) must fit this array
     * as well as encryptedStrings.
     */
    private static int decodedStringCount = 2228224 >>> 17 | 2228224 << -17;
    private static int encryptedStringCount = Integer.reverse(-2013265920);
    /**
     * Cache of decrypted text, where a null slot means that entry has not been decrypted yet.
     */
    private static String[] decodedStrings = new String[decodedStringCount];
    /**
     * Base64 ciphertext entries, filled by loadStringTable and read by a(int, long) at the same
     * index.
     */
    private static String[] encryptedStrings = new String[encryptedStringCount];
    /**
     * Assigned in loadStringTable, and its XOR with a fixed constant yields the DES key bytes used
     * there.
     */
    private static long cipherSeed;

    static {
        // Runs once when the class loads, and any exception it rethrows surfaces as
        // ExceptionInInitializerError, which leaves the class unusable.
        loadStringTable();
    }

    /**
     * Builds one log line from a bracketing prefix and suffix around the formatted channel name,
     * followed by the concatenated text of every piece. An empty messages array logs just the
     * prefix and trailer.
     */
    public static void logPublicMessage(PublicChannel channel, MessagePiece[] messages) {
        // A channel that is not loggable writes nothing, and none of the decodeSite methods are
        // called in that case.
        if (!channel.isLoggable()) {
            return;
        }
        String prefix = ChatMessenger.decodeSite0(wildcardIndex, wildcardKeyA ^ wildcardKeyB) + MessageFormatter.formatName(channel.getName()) + ChatMessenger.decodeSite1(suffixMask, logTagKeyA ^ logTagKeyB);
        // Each piece is cast to ChatMessagePiece, so any other MessagePiece implementation throws
        // ClassCastException here before anything is logged.
        String text = prefix + Arrays.stream(messages).map(msg -> ((ChatMessagePiece) msg).component().text()).collect(Collectors.joining());
        // String.replace substitutes every literal occurrence across the whole line, including the
        // prefix, rather than only the first.
        text = text.replace(ChatMessenger.decodeSite2(replaceTargetFlag, replaceKeyE ^ replaceKeyF), ChatMessenger.decodeSite3(replaceTargetMask, spacingKeyA ^ spacingKeyB));
        // The trailing fragment is appended after the replacement, so the replacement never alters
        // it.
        Logger2.log(text + ChatMessenger.decodeSite4(spacingFlag, spacingKeyC));
    }

    /**
     * Picks the recipient set from which ends are present, then hands it to ChatCleaner.dispatch
     * together with the channel name and permission. With both present the set has two entries,
     * with one present it is a singleton, and with neither it is empty but dispatch is still
     * called.
     */
    public static void sendPrivateMessage(nChat plugin, @Nullable RemoteConnection sender, @Nullable RemoteConnection receiver, PrivateChannel channel, MessagePiece[] messages) {
        Set recipients;
        if (sender != null && receiver != null) {
            // Array length and slot positions come from static fields, and both indices must be
            // below recipientArrayLength or the store throws ArrayIndexOutOfBoundsException.
            RemoteConnection[] pair = new RemoteConnection[recipientArrayLength];
            pair[firstRecipientIndex] = sender;
            pair[secondRecipientIndex] = receiver;
            recipients = WrappedSet.of(pair);
        } else if (sender != null) {
            recipients = Collections.singleton(sender);
        } else if (receiver != null) {
            recipients = Collections.singleton(receiver);
        } else {
            recipients = Collections.emptySet();
        }
        ChatCleaner.dispatch(plugin, channel.getName(), channel.getPermission(), recipients, messages);
    }

    /**
     * Returns a new set on each call, holding the members of a fresh SynchronizedPlayerSet that
     * pass the predicate, so callers may modify it without touching shared state.
     */
    public static Set<Player> getMatchingPlayers(Predicate<Player> predicate) {
        return SynchronizedPlayerSet.create().stream().filter(predicate).collect(Collectors.toSet());
    }

    /**
     * Decides whether the target may proceed and returns one of four static flag results (allow,
     * deny, fail or pass), each read as field != 0. A player holding either permission skips the
     * cooldown entirely. Otherwise the cooldown keyed by permissionPrefix decides the result, and
     * when tryCooldown returns false the player is told the time remaining.
     */
    public static boolean hasPermissionOrPay(Player target, UserChatState state, String permissionPrefix, String permissionNode, double min) {
        String colorPrefix;
        // Any zero or negative min returns before any permission or cooldown check, while a NaN
        // min fails this comparison and goes on to the checks.
        if (min <= 0.0) {
            return allowFlag != 0;
        }
        // The first check tests a fixed permission node, and the second tests permissionNode with
        // a suffix appended, so holding either one is enough to reach passFlag.
        if (!target.hasPermission(ChatMessenger.decodeSite5(permissionNodeIndex, permissionNodeKeyA ^ permissionNodeKeyB)) && !target.hasPermission(permissionNode + ChatMessenger.decodeSite6(dotsOffset & permissionMask, logKeyZ))) {
            // The result of tryCooldown(permissionPrefix, min) selects the path: true returns
            // denyFlag's result at once, and false falls through to the cooldown message below.
            if (state.tryCooldown(permissionPrefix, min)) {
                return denyFlag != 0;
            }
            // The remaining cooldown is formatted with zeroPadding as the second argument, and the
            // resulting text is the message's only argument.
            colorPrefix = MessageFormatter.format(state.remainingCooldown(permissionPrefix), zeroPadding);
            // The argument array is sized by messageArgCount and filled at messageArgIndex, and
            // the index must be below the size or this throws.
            Object[] args = new Object[messageArgCount];
            args[messageArgIndex] = colorPrefix;
            target.sendMessage(ChatMessages.cooldown.format(args));
            return failFlag != 0;
        }
        return passFlag != 0;
    }

    /**
     * Maps each player to its connection through the connection manager, and Collectors.toSet
     * merges any players that share one connection. The message map is converted with toArray
     * before dispatch.
     */
    public static void sendPublicMessage(nChat plugin, PublicChannel channel, Set<Player> players, MessagePieceMap messages) {
        ChatCleaner.dispatch(plugin, channel.getName(), channel.getPermission(), players.stream().map(player -> plugin.getConnectionManager().getConnection(player)).collect(Collectors.toSet()), messages.toArray());
    }

    /**
     * Replaces the event's recipients with a new set of online players matching the predicate,
     * rather than filtering the event's existing recipients.
     */
    public static void setEventRecipients(MessageEvent<?> event, Predicate<Player> predicate) {
        event.setRecipients(ChatMessenger.getMatchingPlayers(predicate));
    }

    /**
     * Same steps as logPublicMessage for a private channel, with its own fragments for the prefix,
     * the replacement pair and the trailer.
     */
    public static void logPrivateMessage(PrivateChannel channel, MessagePiece[] messages) {
        if (!channel.isLoggable()) {
            return;
        }
        String prefix = ChatMessenger.decodeSite7(bypassMask & bypassFlag, replaceKeyD) + MessageFormatter.formatName(channel.getName()) + ChatMessenger.decodeSite8(prefixLength, replaceKeyA ^ replaceKeyB);
        // Every piece must be a ChatMessagePiece, or the cast throws before logging.
        String text = prefix + Arrays.stream(messages).map(comp -> ((ChatMessagePiece) comp).component().text()).collect(Collectors.joining());
        // Every occurrence of the first fragment is replaced, prefix included, before the trailer
        // is appended.
        text = text.replace(ChatMessenger.decodeSite9(channelFlag, replaceKeyC), ChatMessenger.decodeSite10(formatMask, formatKeyD ^ formatKeyA));
        Logger2.log(text + ChatMessenger.decodeSite11(separatorMask, formatKeyB ^ formatKeyC));
    }

    /**
     * Writes one debug line of the prefix, the text, the event's simple class name and the record,
     * each separated by a fixed fragment.
     */
    public static void debugEvent(String prefix, String text, MessageEvent<?> events, EventRecord message) {
        // The check comes first so that the fragments and the string are only built when debug
        // output is on, and a null message prints as "null" through concatenation.
        if (Logger2.isDebugEnabled()) {
            Logger2.debug(ChatMessenger.decodeSite12(zeroSeed, keyConstantB) + prefix + ChatMessenger.decodeSite13(flagC, keyConstantD ^ keyConstantE) + text + ChatMessenger.decodeSite14(keyConstantF, keyConstantG) + events.getClass().getSimpleName() + ChatMessenger.decodeSite15(keyConstantH, keyConstantI) + message);
        }
    }

    /**
     * Checks price and minimum balance against the player's economy balance and returns one of
     * three static flag results. The check is skipped entirely, and silentFlag's result returned,
     * when price and balance are both zero or less, when Vault or its economy is absent, or when
     * the player holds nodeName with a suffix appended.
     */
    public static boolean checkPriceLimit(Player player, VaultChatHook vault, String nodeName, double price, double balance) {
        if ((balance > 0.0 || price > 0.0) && vault != null && vault.getEconomy() != null && !player.hasPermission(nodeName + ChatMessenger.decodeSite16(flagJ, keyConstantK ^ keyConstantL))) {
            double playerBalance = vault.getBalance(player);
            // The price is tested before the minimum balance. For example, with price 5, minimum
            // 20 and a player balance of 10, the price test passes and the balance test sends
            // minimumBalance.
            if (playerBalance < price) {
                // The cost is placed at costArgIndex in an array of costArgCount slots, and the
                // index must be below the length.
                Object[] args = new Object[costArgCount];
                args[costArgIndex] = price;
                player.sendMessage(ChatMessages.insufficientFunds.format(args));
                return rejectFlag != 0;
            }
            if (playerBalance < balance) {
                Object[] args = new Object[costArgCountTwo];
                args[costArgIndexTwo] = balance;
                player.sendMessage(ChatMessages.minimumBalance.format(args));
                return acceptFlag != 0;
            }
        }
        // This value is also returned after both balance tests pass, so it covers both the
        // skipped-check and all-clear cases.
        return silentFlag != 0;
    }

    // Bootstrap that links each string site to the cached decoder method.
    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String methodName, MethodType type) {
        // Any failure in lookup or adaptation is caught below and rethrown with the requested name
        // and type in the message.
        try {
            MethodHandles.Lookup lookup2 = lookup;
            Class<ChatMessenger> callerClass = ChatMessenger.class;
            // The target method name is built from a fixed byte array in UTF-8, rather than taken
            // from the methodName argument.
            String string = new String(new byte[]{97}, StandardCharsets.UTF_8);
            String string2 = StringDecoderE2.decrypt("", (byte) 96, 68);
            // The descriptor is resolved against this class's loader, so any class named in it
            // must be visible to that loader.
            MethodType methodType = MethodType.fromMethodDescriptorString(string2, ChatMessenger.class.getClassLoader());
            // findStatic searches ChatMessenger itself, and it fails if no static method with that
            // name and exact type exists.
            MethodHandle methodHandle = lookup2.findStatic(callerClass, string, methodType);
            MethodType methodType2 = type;
            // asType adapts the handle to the type the caller requested, and the result is wrapped
            // in a MutableCallSite whose target is that adapted handle.
            return new MutableCallSite(methodHandle.asType(methodType2));
        } catch (Exception exception) {
            // The RuntimeException message joins a fixed fragment, the method name, another
            // fragment and the requested type, and it keeps the original exception as its cause.
            throw new RuntimeException(StringDecoderD3.decrypt("", (byte) 96, 68) + methodName + StringDecoderD2.decode("", (byte) 96, 67) + type.toString(), exception);
        }
    }

    // Fills the table of encrypted strings that a(int, long) decrypts on demand.
    private static void loadStringTable() {
        try {
            // The seed must be set before the key is derived on the next line, since the key is
            // cipherSeed XOR a fixed constant.
            cipherSeed = 2246874009436035225L;
            long l = cipherSeed ^ 0x36dd10749a1e38f2L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // Splits the 64-bit value into 8 key bytes, most significant first. For example,
            // 0x0102030405060708 gives {1, 2, 3, 4, 5, 6, 7, 8}, and for i = 1 the expression l <<
            // 8 >>> 56 yields 0x02.
            byte[] arrby = new byte[8];
            arrby[0] = (byte) (l >>> 56);
            for (int i = 1; i < 8; ++i) {
                arrby[i] = (byte) (l << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the key goes through DESKeySpec and the factory
            // with an eight-byte zero-filled IV.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(arrby)), new IvParameterSpec(new byte[8]));
            int n = 1;
            // The switch picks a block by i, and for i = 0 the case 0 block stores seventeen
            // entries into slots 0 through 16 from helper calls, each taking a string, a byte and
            // an int.
            for (int i = 0; i < n; ++i) {
                switch (i) {
                    case 0: {
                        String[] arrstring = encryptedStrings;
                        arrstring[0] = BlockSource.unscramble("", (byte) 29, 66);
                        arrstring = encryptedStrings;
                        arrstring[1] = TextUnscrambler.decode("", (byte) 29, 67);
                        arrstring = encryptedStrings;
                        arrstring[2] = StringUnmasker.restore("", (byte) 29, 70);
                        arrstring = encryptedStrings;
                        arrstring[3] = BlockSource.unscramble("", (byte) 29, 66);
                        arrstring = encryptedStrings;
                        arrstring[4] = StringRestorer.decrypt("", (byte) 29, 68);
                        arrstring = encryptedStrings;
                        arrstring[5] = TextRestorer.restore("", (byte) 29, 70);
                        arrstring = encryptedStrings;
                        arrstring[6] = StringRevealer.decrypt("", (byte) 29, 68);
                        arrstring = encryptedStrings;
                        arrstring[7] = TextRevealer.unscramble("", (byte) 29, 66);
                        arrstring = encryptedStrings;
                        arrstring[8] = StringDecipher.reveal("", (byte) 29, 69);
                        arrstring = encryptedStrings;
                        arrstring[9] = TextDecipher.decode("", (byte) 29, 67);
                        arrstring = encryptedStrings;
                        arrstring[10] = StringUnpacker.reveal("", (byte) 29, 69);
                        arrstring = encryptedStrings;
                        arrstring[11] = TextRestorer.decode("", (byte) 29, 67);
                        arrstring = encryptedStrings;
                        arrstring[12] = TextUnpacker.decrypt("", (byte) 29, 68);
                        arrstring = encryptedStrings;
                        arrstring[13] = BackupLabelStrings.unmask("", (byte) 29, 65);
                        arrstring = encryptedStrings;
                        arrstring[14] = StringUnpacker.restore("", (byte) 29, 70);
                        arrstring = encryptedStrings;
                        arrstring[15] = BirchStrings.restore("", (byte) 29, 70);
                        arrstring = encryptedStrings;
                        arrstring[16] = StringDescrambler.decode("", (byte) 29, 67);
                        break;
                    }
                    case 1: {
                        String[] arrstring = encryptedStrings;
                        arrstring[0] = TextDescrambler.unmask("", (byte) 29, 65);
                        arrstring = encryptedStrings;
                        arrstring[1] = TextDescrambler.unmask("", (byte) 29, 65);
                        arrstring = encryptedStrings;
                        arrstring[2] = TextUnpacker.reveal("", (byte) 29, 69);
                        arrstring = encryptedStrings;
                        arrstring[3] = TextRestorer.unmask("", (byte) 29, 65);
                        arrstring = encryptedStrings;
                        arrstring[4] = StringUnwrapper.decode("", (byte) 29, 67);
                        arrstring = encryptedStrings;
                        arrstring[5] = TextUnwrapper.unmask("", (byte) 29, 65);
                        arrstring = encryptedStrings;
                        arrstring[6] = StringDecrypter.decode("", (byte) 29, 67);
                        arrstring = encryptedStrings;
                        arrstring[7] = TextRestorer.decrypt("", (byte) 29, 68);
                        arrstring = encryptedStrings;
                        arrstring[8] = TextDescrambler.unscramble("", (byte) 29, 66);
                        arrstring = encryptedStrings;
                        arrstring[9] = StringDescrambler.restore("", (byte) 29, 70);
                        arrstring = encryptedStrings;
                        arrstring[10] = TextUnpacker.decrypt("", (byte) 29, 68);
                        arrstring = encryptedStrings;
                        arrstring[11] = TextRevealer.decode("", (byte) 29, 67);
                        arrstring = encryptedStrings;
                        arrstring[12] = TextUnwrapper.unscramble("", (byte) 29, 66);
                        arrstring = encryptedStrings;
                        arrstring[13] = StringUnwrapper.restore("", (byte) 29, 70);
                        arrstring = encryptedStrings;
                        arrstring[14] = StringUnpacker.unscramble("", (byte) 29, 66);
                        arrstring = encryptedStrings;
                        arrstring[15] = TextUnpacker.reveal("", (byte) 29, 69);
                        arrstring = encryptedStrings;
                        arrstring[16] = TextDecrypter.unscramble("", (byte) 29, 66);
                        break;
                    }
                    case 2: {
                        encryptedStrings[0] = TextUnscrambler.restore("", (byte) 29, 70);
                        break;
                    }
                    case 4: {
                        encryptedStrings[0] = StringRestorer.decrypt("", (byte) 29, 68);
                        break;
                    }
                }
            }
        } catch (Throwable throwable) {
            // Rethrows the original throwable unchanged, checked or not, without wrapping it, and
            // because this runs in the static initializer the JVM reports it as
            // ExceptionInInitializerError.
            throw ChatMessenger.sneakyThrow(throwable);
        }
    }

    // Decrypts the table entry at the given index once and caches the result.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Derives the key long in two XOR steps, first with 0x7c and then with the same constant
        // loadStringTable uses, so the caller's key must already include the matching offset.
        long l = key ^ 0x7cL;
        long l2 = l ^ 0x36dd10749a1e38f2L;
        // Decryption happens only on the first request for an index, and every later call returns
        // the cached string from decodedStrings.
        if (decodedStrings[index] == null) {
            Cipher cipher = null;
            SecretKeyFactory secretKeyFactory = null;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            }
            catch (Exception exception) {
                // Failure to obtain the cipher or key factory becomes an unchecked
                // RuntimeException, and in that case nothing is cached.
                throw new RuntimeException(AltEncodedFirstEntry.decode("", (byte) 72, 67));
            }
            // Same most-significant-first split as in loadStringTable, turning l2 into 8 DES key
            // bytes.
            byte[] arrby = new byte[8];
            arrby[0] = (byte) (l2 >>> 56);
            int n = 1;
            while (n < 8) {
                arrby[n] = (byte) (l2 << n * 8 >>> 56);
                ++n;
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(arrby)), new IvParameterSpec(new byte[8]));
            // The entry is Base64-decoded, decrypted with doFinal and read as UTF-8, and bad
            // padding or block size errors propagate as the declared checked exceptions.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    /**
     * T is inferred as an unchecked type at call sites, so any throwable escapes without a throws
     * clause, and the RuntimeException return type only lets callers write throw before the call.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T)throwable;
    }

    /**
     * Call site for the opening fragment of the public log prefix, held in cache slot 0. The first
     * call links it through bootstrapHandle and stores either the CallSite or the LinkageError,
     * and later calls reuse what was stored, so a failed link rethrows the same error every time.
     */
    private static String decodeSite0(int seed, long salt) {
        CallSiteCache cached = CallSiteCache.cells.get(0);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(0, CallSiteCache.link(ChatMessenger.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessenger.decodeType()), null);
            }
            catch (LinkageError linkageError) {
                cached = CallSiteCache.store(0, null, linkageError);
            }
        }
        try {
            // invokeExact requires the target type to be exactly (int, long)String, which link has
            // already checked against decodeType.
            return (String)((CallSite)cached.get()).getTarget().invokeExact(seed, salt);
        }
        catch (Throwable throwable) {
            // Whatever the target throws is rethrown unchanged through passThrough.
            throw CallSiteCache.passThrough(throwable);
        }
    }

    /**
     * Caches the handle used to bootstrap every decodeSite call site in slot 1, which is why
     * decodeSite1 starts at slot 2. A reflective failure is converted to a LinkageError by
     * failure, and the stored error is rethrown on every later call.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cached = CallSiteCache.cells.get(1);
        if (cached == null) {
            try {
                // The handle is looked up as a static method on this class with the name passed
                // here and the type from bootstrapType.
                cached = CallSiteCache.store(1, MethodHandles.lookup().findStatic(ChatMessenger.class, "", ChatMessenger.bootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                cached = CallSiteCache.store(1, null, CallSiteCache.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                cached = CallSiteCache.store(1, null, linkageError);
            }
        }
        return (MethodHandle)cached.get();
    }

    /**
     * Returns (Lookup, String, MethodType)Object, which matches the parameters link passes to the
     * bootstrap handle.
     */
    private static MethodType bootstrapType() {
        Class<MethodHandles.Lookup>[] arrclass = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, arrclass);
    }

    /**
     * Returns (int, long)String, which matches every decodeSiteN signature and is the type link
     * checks each call site's target against.
     */
    private static MethodType decodeType() {
        Class<Integer>[] arrclass = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, arrclass);
    }

    /**
     * Call site for the fragment after the channel name in the public log prefix, held in slot 2
     * and following the same lazy-link and cached-error pattern as decodeSite0.
     */
    private static String decodeSite1(int seed, long salt) {
        CallSiteCache cached = CallSiteCache.cells.get(2);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(2, CallSiteCache.link(ChatMessenger.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessenger.decodeType()), null);
            }
            catch (LinkageError linkageError) {
                cached = CallSiteCache.store(2, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(seed, salt);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.passThrough(throwable);
        }
    }

    /**
     * Call site for the text that logPublicMessage searches for, in slot 3.
     */
    private static String decodeSite2(int seed, long salt) {
        CallSiteCache cached = CallSiteCache.cells.get(3);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(3, CallSiteCache.link(ChatMessenger.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessenger.decodeType()), null);
            }
            catch (LinkageError linkageError) {
                cached = CallSiteCache.store(3, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(seed, salt);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.passThrough(throwable);
        }
    }

    /**
     * Call site for the replacement text used by logPublicMessage, in slot 4.
     */
    private static String decodeSite3(int seed, long salt) {
        CallSiteCache cached = CallSiteCache.cells.get(4);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(4, CallSiteCache.link(ChatMessenger.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessenger.decodeType()), null);
            }
            catch (LinkageError linkageError) {
                cached = CallSiteCache.store(4, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(seed, salt);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.passThrough(throwable);
        }
    }

    /**
     * Call site for the trailer appended to each public log line, in slot 5.
     */
    private static String decodeSite4(int seed, long salt) {
        CallSiteCache cached = CallSiteCache.cells.get(5);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(5, CallSiteCache.link(ChatMessenger.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessenger.decodeType()), null);
            }
            catch (LinkageError linkageError) {
                cached = CallSiteCache.store(5, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(seed, salt);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.passThrough(throwable);
        }
    }

    /**
     * Call site for the fixed permission node checked by hasPermissionOrPay, in slot 6.
     */
    private static String decodeSite5(int seed, long salt) {
        CallSiteCache cached = CallSiteCache.cells.get(6);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(6, CallSiteCache.link(ChatMessenger.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessenger.decodeType()), null);
            }
            catch (LinkageError linkageError) {
                cached = CallSiteCache.store(6, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(seed, salt);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.passThrough(throwable);
        }
    }

    /**
     * Call site for the suffix appended to permissionNode in hasPermissionOrPay, in slot 7.
     */
    private static String decodeSite6(int seed, long salt) {
        CallSiteCache cached = CallSiteCache.cells.get(7);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(7, CallSiteCache.link(ChatMessenger.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessenger.decodeType()), null);
            }
            catch (LinkageError linkageError) {
                cached = CallSiteCache.store(7, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(seed, salt);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.passThrough(throwable);
        }
    }

    /**
     * Call site for the opening fragment of the private log prefix, in slot 8, taking the masked
     * int from bypassMask & bypassFlag.
     */
    private static String decodeSite7(int seed, long salt) {
        CallSiteCache cached = CallSiteCache.cells.get(8);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(8, CallSiteCache.link(ChatMessenger.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessenger.decodeType()), null);
            }
            catch (LinkageError linkageError) {
                cached = CallSiteCache.store(8, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(seed, salt);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.passThrough(throwable);
        }
    }

    /**
     * Call site for the fragment after the channel name in the private log prefix, in slot 9.
     */
    private static String decodeSite8(int seed, long salt) {
        CallSiteCache cached = CallSiteCache.cells.get(9);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(9, CallSiteCache.link(ChatMessenger.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessenger.decodeType()), null);
            }
            catch (LinkageError linkageError) {
                cached = CallSiteCache.store(9, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(seed, salt);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.passThrough(throwable);
        }
    }

    /**
     * Call site for the text that logPrivateMessage searches for, in slot 10.
     */
    private static String decodeSite9(int seed, long salt) {
        CallSiteCache cached = CallSiteCache.cells.get(10);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(10, CallSiteCache.link(ChatMessenger.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessenger.decodeType()), null);
            }
            catch (LinkageError linkageError) {
                cached = CallSiteCache.store(10, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(seed, salt);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.passThrough(throwable);
        }
    }

    /**
     * Call site for the replacement text used by logPrivateMessage, in slot 11.
     */
    private static String decodeSite10(int seed, long salt) {
        CallSiteCache cached = CallSiteCache.cells.get(11);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(11, CallSiteCache.link(ChatMessenger.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessenger.decodeType()), null);
            }
            catch (LinkageError linkageError) {
                cached = CallSiteCache.store(11, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(seed, salt);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.passThrough(throwable);
        }
    }

    /**
     * Call site for the trailer appended to each private log line, in slot 12.
     */
    private static String decodeSite11(int seed, long salt) {
        CallSiteCache cached = CallSiteCache.cells.get(12);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(12, CallSiteCache.link(ChatMessenger.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessenger.decodeType()), null);
            }
            catch (LinkageError linkageError) {
                cached = CallSiteCache.store(12, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(seed, salt);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.passThrough(throwable);
        }
    }

    /**
     * Call site for the leading fragment of each debugEvent line, in slot 13.
     */
    private static String decodeSite12(int seed, long salt) {
        CallSiteCache cached = CallSiteCache.cells.get(13);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(13, CallSiteCache.link(ChatMessenger.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessenger.decodeType()), null);
            }
            catch (LinkageError linkageError) {
                cached = CallSiteCache.store(13, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(seed, salt);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.passThrough(throwable);
        }
    }

    /**
     * Call site for the separator between the prefix and the text in debugEvent, in slot 14.
     */
    private static String decodeSite13(int seed, long salt) {
        CallSiteCache cached = CallSiteCache.cells.get(14);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(14, CallSiteCache.link(ChatMessenger.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessenger.decodeType()), null);
            }
            catch (LinkageError linkageError) {
                cached = CallSiteCache.store(14, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(seed, salt);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.passThrough(throwable);
        }
    }

    /**
     * Call site for the separator before the event class name in debugEvent, in slot 15.
     */
    private static String decodeSite14(int seed, long salt) {
        CallSiteCache cached = CallSiteCache.cells.get(15);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(15, CallSiteCache.link(ChatMessenger.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessenger.decodeType()), null);
            }
            catch (LinkageError linkageError) {
                cached = CallSiteCache.store(15, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(seed, salt);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.passThrough(throwable);
        }
    }

    /**
     * Call site for the separator before the event record in debugEvent, in slot 16.
     */
    private static String decodeSite15(int seed, long salt) {
        CallSiteCache cached = CallSiteCache.cells.get(16);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(16, CallSiteCache.link(ChatMessenger.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessenger.decodeType()), null);
            }
            catch (LinkageError linkageError) {
                cached = CallSiteCache.store(16, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(seed, salt);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.passThrough(throwable);
        }
    }

    /**
     * Call site for the permission suffix checked in checkPriceLimit, in slot 17, the highest of
     * the 18 cells.
     */
    private static String decodeSite16(int seed, long salt) {
        CallSiteCache cached = CallSiteCache.cells.get(17);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(17, CallSiteCache.link(ChatMessenger.bootstrapHandle(), MethodHandles.lookup(), "", ChatMessenger.decodeType()), null);
            }
            catch (LinkageError linkageError) {
                cached = CallSiteCache.store(17, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)cached.get()).getTarget().invokeExact(seed, salt);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.passThrough(throwable);
        }
    }

    // Holds each linked call site, or the linkage error, once per slot.
    private static final class CallSiteCache {
        /**
         * Slots 0 and 2 through 17 hold the decodeSite call sites, and slot 1 holds the bootstrap
         * handle.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray(18);
        /**
         * Exactly one of value and error is meaningful, and get() gives priority to the error.
         */
        final Object value;
        final LinkageError error;

        CallSiteCache(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        static CallSiteCache store(int n, Object object, LinkageError linkageError) {
            // compareAndSet keeps the first entry stored in a slot. A thread that loses the race
            // discards its own entry and returns the winner's, so every caller sees one result per
            // slot.
            cells.compareAndSet(n, null, new CallSiteCache(object, linkageError));
            return (CallSiteCache)cells.get(n);
        }

        /**
         * Rethrows the stored linkage error, rather than returning null, so a failed link keeps
         * failing the same way.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap handle with (lookup, name, type) and checks that the result is a
         * CallSite whose target type equals args[2]. Errors pass through unchanged, and any other
         * throwable is wrapped in BootstrapMethodError.
         */
        static Object link(MethodHandle linker, Object ...args) {
            try {
                Object cs = linker.invokeWithArguments(args);
                if (!(cs instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)cs).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return cs;
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Checks that the bootstrap handle takes at least two parameters with Lookup first, calls
         * it, and casts the result to the class in args[2] through an identity handle, so a
         * mismatched result throws ClassCastException.
         */
        static Object constant(MethodHandle bootstrap, Object ...args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                MethodHandle castG = MethodHandles.identity((Class)args[2]);
                Object constant = bootstrap.invokeWithArguments(args);
                return castG.invoke(constant);
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective failure to the matching LinkageError, returning the cause directly
         * when it is already one. The later checks overwrite the default, so the order only
         * chooses among disjoint exception types.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError)cause.getCause();
            }
            LinkageError le = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                le = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                le = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                le = new NoSuchFieldError(cause.getMessage());
            }
            // Chains the underlying cause when one exists and otherwise the reflective exception
            // itself, so no stack information is lost.
            le.initCause(cause.getCause() == null ? cause : cause.getCause());
            return le;
        }

        /**
         * Same unchecked rethrow as sneakyThrow, used by the call sites to let a target's
         * exceptions escape unchanged.
         */
        static <T extends Throwable> RuntimeException passThrough(Throwable t) throws T {
            throw (T) t;
        }
    }
}
