/*
 * Runs a chat channel command with three paths chosen by argument count. With no arguments it
 * prints plugin information and help. With one argument it dispatches a sub-command: a
 * channel-name-required notice, usage lines, a loaded-state report, or flushing a player's pending
 * messages through ChatSpoofFilter. With exactly two arguments it creates or deletes a
 * PublicChannel through the handler's channel manager. Every literal message, permission node and
 * name comes from a decryptSite helper, which links a CallSite once, stores it in a shared
 * AtomicReferenceArray cell and then invokes it. The static initializer must finish first, because
 * it sizes the caches, fills the Base64 table and builds the tab-completion list.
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
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

/**
 * The handler used by the command and tab-completion code is not declared in this class, so it is
 * inherited from the AbstractChatCommand superclass, which is parameterised here on nChat.
 */
public class ChannelCommand extends AbstractChatCommand<nChat> {
    /**
     * Many int fields use the form x >>> n | x << -n, which is Integer.rotateRight(x, n) with both
     * shift counts reduced mod 32. The form ~n + 1 equals -n, and & ~0 leaves a value unchanged.
     * For example, 1 >>> 95 | 1 << -95 shifts right by 31 and left by 1, which gives 0 | 2 = 2.
     */
    private static int key50a = 0 >>> 23 | 0 << -23;
    /**
     * Every field whose name ends in b evaluates to -1, either by rotating -1 or by
     * Integer.reverse(-1). A call such as decryptSite50(key50a & key50b, ...) therefore passes the
     * a value unchanged.
     */
    private static int key50b = (-1 >>> 105 | -1 << -105) & ~0;
    /**
     * Seeds built from 4248455642197774981L each have a matching mask field and are passed as seed
     * ^ mask. Seeds built from 5833722711032189573L are passed on their own.
     */
    private static long seed50 = Long.reverse(5833722711032189573L);
    private static int key51 = (2048 >>> 203 | 2048 << -203) & ~0;
    private static long seed51 = Long.reverse(4248455642197774981L);
    private static long mask51 = Long.reverse(7638104968020361216L);
    private static int key4 = (8 >>> 226 | 8 << ~226 + 1) & ~0;
    private static long seed4 = Long.reverse(5833722711032189573L);
    private static int key5 = 96 >>> 133 | 96 << -133;
    private static long seed5 = Long.reverse(4248455642197774981L);
    private static long mask5 = Long.reverse(7638104968020361216L);
    private static int key6 = (2 >>> 63 | 2 << ~63 + 1) & ~0;
    private static long seed6 = Long.reverse(5833722711032189573L);
    private static int key7a = Integer.reverse(-1610612736);
    private static int key7b = (-1 >>> 180 | -1 << ~180 + 1) & ~0;
    private static long seed7 = Long.reverse(5833722711032189573L);
    private static int key8 = (6144 >>> 202 | 6144 << -202) & ~0;
    private static long seed8 = Long.reverse(4248455642197774981L);
    private static long mask8 = Long.reverse(7638104968020361216L);
    private static int key9 = Integer.reverse(-536870912);
    private static long seed9 = Long.reverse(5833722711032189573L);
    private static int key10 = (33554432 >>> 246 | 33554432 << -246) & ~0;
    private static long seed10 = Long.reverse(4248455642197774981L);
    private static long mask10 = Long.reverse(7638104968020361216L);
    private static int key11a = Integer.reverse(-1879048192);
    private static int key11b = (-1 >>> 7 | -1 << -7) & ~0;
    private static long seed11 = Long.reverse(5833722711032189573L);
    /**
     * helpArrayLength rotates 2^25 right by 57 mod 32 = 25, which gives 1. helpArgIndex rotates 0
     * and stays 0. HELP_COMMAND.format therefore receives a single argument, the lowercased label.
     */
    private static int helpArrayLength = (33554432 >>> 57 | 33554432 << -57) & ~0;
    private static int helpArgIndex = (0 >>> 28 | 0 << ~28 + 1) & ~0;
    private static int key12 = Integer.reverse(1342177280);
    private static long seed12 = Long.reverse(4248455642197774981L);
    private static long mask12 = Long.reverse(7638104968020361216L);
    /**
     * firstArgIndex is reverse(0) = 0. oneArgCount is reverse(Integer.MIN_VALUE) = 1, because
     * reversing moves the single top bit to bit 0.
     */
    private static int firstArgIndex = Integer.reverse(0);
    private static int oneArgCount = Integer.reverse(Integer.MIN_VALUE);
    /**
     * defaultAction is -1 rotated, which is still -1. No case of the action switch matches -1, so
     * a name that matches no hash branch reaches the default branch.
     */
    private static int defaultAction = -1 >>> 93 | -1 << -93;
    private static int key15a = Integer.reverse(-805306368);
    private static int key15b = Integer.reverse(-1);
    private static long seed15 = Long.reverse(5833722711032189573L);
    /**
     * The one-argument action numbers are action15 = 0, action21 = 1, action13 = 2, action20 = 3,
     * action19 = 4, action16 = 5, action18 = 6, action17 = 7, action14 = 8 and action22 = 9. For
     * example, action22 rotates 2^29 + 1 right by 29: 1 from the right shift, OR 8 from the left
     * shift by 3, gives 9.
     */
    private static int action15 = Integer.reverse(0);
    private static int key21 = 100663296 >>> 215 | 100663296 << ~215 + 1;
    private static long seed21 = Long.reverse(5833722711032189573L);
    private static int action21 = 536870912 >>> 93 | 536870912 << -93;
    private static int key13a = Integer.reverse(-1342177280);
    private static int key13b = -1 >>> 218 | -1 << -218;
    private static long seed13 = Long.reverse(5833722711032189573L);
    private static int action13 = Integer.reverse(1073741824);
    private static int key20a = 896 >>> 198 | 896 << -198;
    private static int key20b = Integer.reverse(-1);
    private static long seed20 = Long.reverse(5833722711032189573L);
    private static int action20 = 192 >>> 166 | 192 << -166;
    private static int key19a = 15728640 >>> 180 | 15728640 << ~180 + 1;
    private static int key19b = Integer.reverse(-1);
    private static long seed19 = Long.reverse(5833722711032189573L);
    private static int action19 = Integer.reverse(536870912);
    private static int key16a = 8192 >>> 233 | 8192 << ~233 + 1;
    private static int key16b = (-1 >>> 214 | -1 << ~214 + 1) & ~0;
    private static long seed16 = Long.reverse(5833722711032189573L);
    private static int action16 = Integer.reverse(-1610612736);
    private static int key18 = Integer.reverse(-2013265920);
    private static long seed18 = Long.reverse(4248455642197774981L);
    private static long mask18 = Long.reverse(7638104968020361216L);
    private static int action18 = Integer.reverse(1610612736);
    private static int key17 = 9 >>> 255 | 9 << -255;
    private static long seed17 = Long.reverse(5833722711032189573L);
    private static int action17 = Integer.reverse(-536870912);
    private static int key14a = Integer.reverse(-939524096);
    private static int key14b = (-1 >>> 194 | -1 << ~194 + 1) & ~0;
    private static long seed14 = Long.reverse(5833722711032189573L);
    private static int action14 = (268435456 >>> 249 | 268435456 << ~249 + 1) & ~0;
    private static int key22 = Integer.reverse(671088640);
    private static long seed22 = Long.reverse(4248455642197774981L);
    private static long mask22 = Long.reverse(7638104968020361216L);
    private static int action22 = (536870913 >>> 253 | 536870913 << ~253 + 1) & ~0;
    private static int key23 = Integer.reverse(-1476395008);
    private static long seed23 = Long.reverse(4248455642197774981L);
    private static long mask23 = Long.reverse(7638104968020361216L);
    private static int key24 = (5767168 >>> 242 | 5767168 << ~242 + 1) & ~0;
    private static long seed24 = Long.reverse(5833722711032189573L);
    private static int key25a = 385875968 >>> 24 | 385875968 << -24;
    private static int key25b = Integer.reverse(-1);
    private static long seed25 = Long.reverse(5833722711032189573L);
    private static int arrayLength26 = Integer.reverse(Integer.MIN_VALUE);
    private static int index26 = (0 >>> 99 | 0 << -99) & ~0;
    private static int key26a = 402653184 >>> 88 | 402653184 << -88;
    private static int key26b = Integer.reverse(-1);
    private static long seed26 = Long.reverse(5833722711032189573L);
    private static int arrayLength26b = 33554432 >>> 56 | 33554432 << ~56 + 1;
    private static int index26a = Integer.reverse(0);
    private static int index26b = Integer.reverse(Integer.MIN_VALUE);
    private static int key27 = Integer.reverse(-1744830464);
    private static long seed27 = Long.reverse(4248455642197774981L);
    private static long mask27 = Long.reverse(7638104968020361216L);
    private static int key28 = 54525952 >>> 181 | 54525952 << ~181 + 1;
    private static long seed28 = Long.reverse(4248455642197774981L);
    private static long mask28 = Long.reverse(7638104968020361216L);
    private static int key29 = (1769472 >>> 208 | 1769472 << ~208 + 1) & ~0;
    private static long seed29 = Long.reverse(4248455642197774981L);
    private static long mask29 = Long.reverse(7638104968020361216L);
    private static int key30 = Integer.reverse(939524096);
    private static long seed30 = Long.reverse(5833722711032189573L);
    private static int key31a = (59392 >>> 235 | 59392 << ~235 + 1) & ~0;
    private static int key31b = (-1 >>> 244 | -1 << ~244 + 1) & ~0;
    private static long seed31 = Long.reverse(5833722711032189573L);
    private static int key32a = -536870911 >>> 220 | -536870911 << -220;
    private static int key32b = Integer.reverse(-1);
    private static long seed32 = Long.reverse(5833722711032189573L);
    private static int key33 = 3968 >>> 231 | 3968 << -231;
    private static long seed33 = Long.reverse(4248455642197774981L);
    private static long mask33 = Long.reverse(7638104968020361216L);
    private static int key34 = 4 >>> 61 | 4 << ~61 + 1;
    private static long seed34 = Long.reverse(5833722711032189573L);
    private static int key35 = 16896 >>> 233 | 16896 << -233;
    private static long seed35 = Long.reverse(4248455642197774981L);
    private static long mask35 = Long.reverse(7638104968020361216L);
    private static int arrayLength36 = 16384 >>> 46 | 16384 << ~46 + 1;
    private static int arrayIndex36 = (0 >>> 228 | 0 << ~228 + 1) & ~0;
    private static int key36a = (4352 >>> 103 | 4352 << ~103 + 1) & ~0;
    private static int key36b = Integer.reverse(-1);
    private static long seed36 = Long.reverse(5833722711032189573L);
    private static int key37 = 35 >>> 0 | 35 << ~0 + 1;
    private static long seed37 = Long.reverse(4248455642197774981L);
    private static long mask37 = Long.reverse(7638104968020361216L);
    private static int arrayLength37 = Integer.reverse(0);
    private static int arrayLength9 = (0 >>> 159 | 0 << ~159 + 1) & ~0;
    private static int key38 = (37748736 >>> 148 | 37748736 << -148) & ~0;
    private static long seed38 = Long.reverse(4248455642197774981L);
    private static long mask38 = Long.reverse(7638104968020361216L);
    private static int arrayLength39 = 67108864 >>> 122 | 67108864 << -122;
    private static int index39 = 0 >>> 192 | 0 << -192;
    private static int key39 = (4736 >>> 135 | 4736 << ~135 + 1) & ~0;
    private static long seed39 = Long.reverse(4248455642197774981L);
    private static long mask39 = Long.reverse(7638104968020361216L);
    /**
     * confirmFlag rotates 0 and stays 0, so the scheduler call for action 9 receives confirmFlag
     * != 0, which is false.
     */
    private static int confirmFlag = (0 >>> 74 | 0 << ~74 + 1) & ~0;
    /**
     * defaultArrayLength is reverse(2^30) = 2, with labelIndex0 = 0 and labelIndex1 = 1.
     * UNKNOWN_SUBCOMMAND therefore gets the label first and the sub-command name second.
     */
    private static int defaultArrayLength = Integer.reverse(1073741824);
    private static int labelIndex0 = (0 >>> 51 | 0 << ~51 + 1) & ~0;
    private static int labelIndex1 = Integer.reverse(Integer.MIN_VALUE);
    /**
     * secondArgIndex rotates 2^15 right by 207 mod 32 = 15, which gives 1. twoArgCount rotates 8
     * right by 2, which gives 2. Channel sub-commands read args[1] and act only when there are
     * exactly two arguments.
     */
    private static int secondArgIndex = 32768 >>> 207 | 32768 << -207;
    private static int twoArgCount = (8 >>> 130 | 8 << -130) & ~0;
    /**
     * defaultAction2 is reverse(-1) = -1, so no case of the two-argument action switch matches it.
     */
    private static int defaultAction2 = Integer.reverse(-1);
    private static int key41 = (608 >>> 4 | 608 << ~4 + 1) & ~0;
    private static long seed41 = Long.reverse(4248455642197774981L);
    private static long mask41 = Long.reverse(7638104968020361216L);
    /**
     * The two-argument action numbers are action41 = 0, action43 = 1, action40 = 2 (8192 rotated
     * right by 12) and action42 = reverse(0xC0000000) = 3.
     */
    private static int action41 = Integer.reverse(0);
    private static int key43 = 40894464 >>> 180 | 40894464 << -180;
    private static long seed43 = Long.reverse(4248455642197774981L);
    private static long mask43 = Long.reverse(7638104968020361216L);
    private static int action43 = Integer.reverse(Integer.MIN_VALUE);
    private static int key40 = 327680 >>> 77 | 327680 << ~77 + 1;
    private static long seed40 = Long.reverse(4248455642197774981L);
    private static long mask40 = Long.reverse(7638104968020361216L);
    private static int action40 = (8192 >>> 44 | 8192 << -44) & ~0;
    private static int key42 = Integer.reverse(-1811939328);
    private static long seed42 = Long.reverse(4248455642197774981L);
    private static long mask42 = Long.reverse(7638104968020361216L);
    private static int action42 = Integer.reverse(-1073741824);
    private static int key44 = 1376256 >>> 47 | 1376256 << ~47 + 1;
    private static long seed44 = Long.reverse(5833722711032189573L);
    private static int arrayLength44 = Integer.reverse(Integer.MIN_VALUE);
    private static int index44 = Integer.reverse(0);
    private static int key45 = 344 >>> 163 | 344 << -163;
    private static long seed45 = Long.reverse(4248455642197774981L);
    private static long mask45 = Long.reverse(7638104968020361216L);
    /**
     * existsArrayLength rotates 1 right by 31, which gives 2. existsLabelIndex is 0 and
     * existsChannelIndex is 1.
     */
    private static int existsArrayLength = (1 >>> 95 | 1 << ~95 + 1) & ~0;
    private static int existsLabelIndex = Integer.reverse(0);
    private static int existsChannelIndex = Integer.reverse(Integer.MIN_VALUE);
    /**
     * nameLengthLimit is 1, substringStart is 0, and substringEnd rotates 8192 right by 13, which
     * gives 1. A new channel's command alias is therefore its first character whenever the name is
     * longer than one character.
     */
    private static int nameLengthLimit = Integer.reverse(Integer.MIN_VALUE);
    private static int substringStart = Integer.reverse(0);
    private static int substringEnd = (8192 >>> 45 | 8192 << -45) & ~0;
    /**
     * ss1Length rotates 2^17 right by 17, which gives 1, and ss1Index is 0, so each new channel
     * gets exactly one command alias.
     */
    private static int ss1Length = 131072 >>> 145 | 131072 << ~145 + 1;
    private static int ss1Index = Integer.reverse(0);
    private static int key47 = (5632 >>> 199 | 5632 << ~199 + 1) & ~0;
    private static long seed47 = Long.reverse(4248455642197774981L);
    private static long mask47 = Long.reverse(7638104968020361216L);
    private static int key46a = Integer.reverse(-1275068416);
    private static int key46b = Integer.reverse(-1);
    private static long seed46 = Long.reverse(5833722711032189573L);
    /**
     * These three doubles are built from raw IEEE 754 bit patterns through Long.reverse and
     * Double.longBitsToDouble. They become the new channel's minimum balance, message cost and
     * message delay.
     */
    private static double minBalanceValue = Double.longBitsToDouble(Long.reverse(192770L));
    private static double messageCostValue = Double.longBitsToDouble(Long.reverse(37378L));
    private static double delayMessage = Double.longBitsToDouble(Long.reverse(10242L));
    /**
     * mentionableFlag rotates 2 right by 1, which gives 1, so new channels are built with
     * mentionable(true).
     */
    private static int mentionableFlag = (2 >>> 129 | 2 << -129) & ~0;
    /**
     * createArrayLength rotates 4096 right by 11, which gives 2. CHANNEL_CREATED receives the
     * channel name at index 0 and the label at index 1.
     */
    private static int createArrayLength = (4096 >>> 235 | 4096 << ~235 + 1) & ~0;
    private static int createNameIndex = Integer.reverse(0);
    private static int createSenderIndex = Integer.reverse(Integer.MIN_VALUE);
    private static int key48a = (1507328 >>> 143 | 1507328 << ~143 + 1) & ~0;
    private static int key48b = Integer.reverse(-1);
    private static long seed48 = Long.reverse(5833722711032189573L);
    private static int arrayLength49 = Integer.reverse(Integer.MIN_VALUE);
    private static int index49 = (0 >>> 227 | 0 << ~227 + 1) & ~0;
    private static int key49 = (3080192 >>> 48 | 3080192 << -48) & ~0;
    private static long seed49 = Long.reverse(5833722711032189573L);
    /**
     * arrayLengthNotPresent rotates 64 right by 5, which gives 2. channelNameIndex rotates 16
     * right by 4, which gives 1, so CHANNEL_NOT_FOUND gets the label and then the channel name.
     */
    private static int arrayLengthNotPresent = 64 >>> 133 | 64 << -133;
    private static int index2a = Integer.reverse(0);
    private static int channelNameIndex = 16 >>> 68 | 16 << ~68 + 1;
    /**
     * deleteArrayLength is reverse(Integer.MIN_VALUE) = 1, so CHANNEL_DELETED receives only the
     * channel name.
     */
    private static int deleteArrayLength = Integer.reverse(Integer.MIN_VALUE);
    private static int deleteArgIndex = Integer.reverse(0);
    private static int defaultArrayLength2 = Integer.reverse(1073741824);
    private static int defaultLabelIndex0 = 0 >>> 40 | 0 << ~40 + 1;
    private static int defaultLabelIndex1 = Integer.reverse(Integer.MIN_VALUE);
    /**
     * tabArgCount rotates 2^30 right by 30, which gives 1. Completion is therefore offered only
     * for the first word.
     */
    private static int tabArgCount = 1073741824 >>> 190 | 1073741824 << -190;
    /**
     * decryptCacheSize reverses 0x2C000000, moving bits 29, 27 and 26 to bits 2, 4 and 5: 4 + 16 +
     * 32 = 52. encodedMessageCount rotates 52·2^20 right by 20 to 52. Both arrays therefore cover
     * indices 0 to 51.
     */
    private static int decryptCacheSize = Integer.reverse(738197504);
    private static int encodedMessageCount = 54525952 >>> 180 | 54525952 << ~180 + 1;
    /**
     * slotCount is reverse(2^29) = 4, and slot0 through slot3 evaluate to 0, 1, 2 and 3. For
     * example, slot3 rotates 3·2^23 right by 23 to 3, so the completion list has four distinct
     * entries.
     */
    private static int slotCount = Integer.reverse(536870912);
    private static int slot0 = Integer.reverse(0);
    private static int key0 = Integer.reverse(201326592);
    private static long seed0 = Long.reverse(4248455642197774981L);
    private static long mask0 = Long.reverse(7638104968020361216L);
    private static int slot1 = (Integer.MIN_VALUE >>> 191 | Integer.MIN_VALUE << -191) & ~0;
    private static int key1 = 205520896 >>> 214 | 205520896 << -214;
    private static long seed1 = Long.reverse(4248455642197774981L);
    private static long mask1 = Long.reverse(7638104968020361216L);
    private static int slot2 = 1024 >>> 233 | 1024 << -233;
    private static int key2a = 25600 >>> 73 | 25600 << -73;
    private static int key2b = Integer.reverse(-1);
    private static long seed2 = Long.reverse(5833722711032189573L);
    private static int slot3 = (25165824 >>> 183 | 25165824 << -183) & ~0;
    private static int key3 = 1671168 >>> 111 | 1671168 << ~111 + 1;
    private static long seed3 = Long.reverse(4248455642197774981L);
    private static long mask3 = Long.reverse(7638104968020361216L);
    /**
     * keySeed is assigned inside initEncryptedStrings and combined there with a constant to form
     * the DES key material.
     */
    private static long keySeed;
    /**
     * decodedStrings is a per-index cache filled by a. A null slot means that index has not been
     * decrypted yet.
     */
    private static String[] decodedStrings;
    /**
     * encodedMessages holds Base64 text that a decodes. It uses the same index as decodedStrings,
     * so the two arrays must keep the same length.
     */
    private static String[] encodedMessages;
    /**
     * subCommandNames is backed by the subs array through Arrays.asList, so it has a fixed size of
     * four and cannot grow or shrink.
     */
    private static final List<String> subCommandNames;

    static {
        // Both arrays must exist before initEncryptedStrings writes encodedMessages. They must
        // also exist before any call to a, which reads encodedMessages and writes decodedStrings.
        // These allocations have to stay at the top of the block.
        decodedStrings = new String[decryptCacheSize];
        encodedMessages = new String[encodedMessageCount];
        initEncryptedStrings();
        // The four completion names are decrypted through sites 0 to 3, and each one is placed in
        // the slot given by slot0 to slot3.
        String[] subs = new String[slotCount];
        subs[slot0] = decryptSite0(key0, seed0 ^ mask0);
        subs[slot1] = decryptSite1(key1, seed1 ^ mask1);
        subs[slot2] = decryptSite2(key2a & key2b, seed2);
        subs[slot3] = decryptSite3(key3, seed3 ^ mask3);
        subCommandNames = Arrays.asList(subs);
    }

    /**
     * Offers sub-command names, filtered by CompletionFilter against the typed arguments, only
     * when args is empty or has one element. Any deeper position returns null.
     */
    @Override
    protected List<String> tabComplete(MessageTarget sender, String label, String[] args) {
        if (args.length == 0 || args.length == tabArgCount) {
            return CompletionFilter.filterByPrefix(subCommandNames, args);
        }
        return null;
    }

    /**
     * Derives an eight-byte DES key from keySeed, initialises a decrypting cipher, and fills
     * encodedMessages. Any Throwable, checked or not, leaves through sneakyThrow unchanged, so a
     * failure here aborts the class's static initializer.
     */
    private static void initEncryptedStrings() {
        try {
            keySeed = -6824135764132909220L;
            // The stored seed is XORed with a fixed 64-bit constant, and only the result is split
            // into key bytes.
            long decryptionKey = keySeed ^ 0x8c442decc8c70851L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (decryptionKey >>> 56);
            // Byte i is (key << 8i) >>> 56, which is the i-th byte counting from the most
            // significant end. For the long 0x0102030405060708, byte 0 is 0x01 and byte 1 is (key
            // << 8) >>> 56 = 0x02.
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (decryptionKey << i * 8 >>> 56);
            }
            // DESKeySpec reads the first eight bytes of keyBytes, so the array must be at least
            // that long.
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // passCount is 1, so the loop body runs once with i = 0, and the case 0 branch writes
            // every slot from 0 to 51.
            int passCount = 1;
            for (int i = 0; i < passCount; i++) {
                switch (i) {
                    case 0:
                        // The slot order matters: a decodes encodedMessages[index] for the index
                        // it is given, so moving an entry changes which text that index yields.
                        encodedMessages[0] = AnchorStrings.decode("", (byte) 64, 70);
                        encodedMessages[1] = BeaconStrings.fetch("", (byte) 64, 65);
                        encodedMessages[2] = CanopyStrings.decode("", (byte) 64, 70);
                        encodedMessages[3] = DeltaStrings.load("", (byte) 64, 66);
                        encodedMessages[4] = EmberStrings.fetch("", (byte) 64, 65);
                        encodedMessages[5] = FalconStrings.load("", (byte) 64, 66);
                        encodedMessages[6] = GarnetStrings.read("", (byte) 64, 67);
                        encodedMessages[7] = HarborStrings.read("", (byte) 64, 67);
                        encodedMessages[8] = IslandStrings.fetch("", (byte) 64, 65);
                        encodedMessages[9] = JuniperStrings.read("", (byte) 64, 67);
                        encodedMessages[10] = IslandStrings.read("", (byte) 64, 67);
                        encodedMessages[11] = KestrelStrings.load("", (byte) 64, 66);
                        encodedMessages[12] = EmberStrings.resolve("", (byte) 64, 68);
                        encodedMessages[13] = LanternStrings.resolve("", (byte) 64, 68);
                        encodedMessages[14] = MeadowStrings.decode("", (byte) 64, 70);
                        encodedMessages[15] = NectarStrings.decode("", (byte) 64, 70);
                        encodedMessages[16] = GarnetStrings.resolve("", (byte) 64, 68);
                        encodedMessages[17] = EmberStrings.read("", (byte) 64, 67);
                        encodedMessages[18] = OrchardStrings.lookup("", (byte) 64, 69);
                        encodedMessages[19] = PebbleStrings.decode("", (byte) 64, 70);
                        encodedMessages[20] = QuarryStrings.decode("", (byte) 64, 70);
                        encodedMessages[21] = RavenStrings.load("", (byte) 64, 66);
                        encodedMessages[22] = QuarryStrings.decode("", (byte) 64, 70);
                        encodedMessages[23] = SummitStrings.lookup("", (byte) 64, 69);
                        encodedMessages[24] = DeltaStrings.load("", (byte) 64, 66);
                        encodedMessages[25] = QuarryStrings.lookup("", (byte) 64, 69);
                        encodedMessages[26] = FalconStrings.load("", (byte) 64, 66);
                        encodedMessages[27] = HarborStrings.resolve("", (byte) 64, 68);
                        encodedMessages[28] = MeadowStrings.read("", (byte) 64, 67);
                        encodedMessages[29] = OrchardStrings.load("", (byte) 64, 66);
                        encodedMessages[30] = TimberStrings.decode("", (byte) 64, 70);
                        encodedMessages[31] = BeaconStrings.fetch("", (byte) 64, 65);
                        encodedMessages[32] = EmberStrings.resolve("", (byte) 64, 68);
                        encodedMessages[33] = AnchorStrings.read("", (byte) 64, 67);
                        encodedMessages[34] = AnchorStrings.resolve("", (byte) 64, 68);
                        encodedMessages[35] = UmberStrings.fetch("", (byte) 64, 65);
                        encodedMessages[36] = BeaconStrings.resolve("", (byte) 64, 68);
                        encodedMessages[37] = AnchorStrings.read("", (byte) 64, 67);
                        encodedMessages[38] = RavenStrings.load("", (byte) 64, 66);
                        encodedMessages[39] = ValleyStrings.lookup("", (byte) 64, 69);
                        encodedMessages[40] = WillowStrings.resolve("", (byte) 64, 68);
                        encodedMessages[41] = YarrowStrings.resolve("", (byte) 64, 68);
                        encodedMessages[42] = HarborStrings.fetch("", (byte) 64, 65);
                        encodedMessages[43] = QuarryStrings.resolve("", (byte) 64, 68);
                        encodedMessages[44] = ZephyrStrings.fetch("", (byte) 64, 65);
                        encodedMessages[45] = GarnetStrings.fetch("", (byte) 64, 65);
                        encodedMessages[46] = OrchardStrings.read("", (byte) 64, 67);
                        encodedMessages[47] = AcornStrings.lookup("", (byte) 64, 69);
                        encodedMessages[48] = AcornStrings.load("", (byte) 64, 66);
                        encodedMessages[49] = AcornStrings.read("", (byte) 64, 67);
                        encodedMessages[50] = GarnetStrings.load("", (byte) 64, 66);
                        encodedMessages[51] = MeadowStrings.load("", (byte) 64, 66);
                        break;
                    case 1:
                        encodedMessages[0] = MeadowStrings.read("", (byte) 64, 67);
                        encodedMessages[1] = IslandStrings.load("", (byte) 64, 66);
                        encodedMessages[2] = KestrelStrings.decode("", (byte) 64, 70);
                        encodedMessages[3] = GarnetStrings.resolve("", (byte) 64, 68);
                        encodedMessages[4] = BrambleStrings.resolve("", (byte) 64, 68);
                        encodedMessages[5] = CedarStrings.read("", (byte) 64, 67);
                        encodedMessages[6] = RavenStrings.load("", (byte) 64, 66);
                        encodedMessages[7] = QuarryStrings.fetch("", (byte) 64, 65);
                        encodedMessages[8] = FernStrings.load("", (byte) 64, 66);
                        encodedMessages[9] = SummitStrings.resolve("", (byte) 64, 68);
                        encodedMessages[10] = HarborStrings.load("", (byte) 64, 66);
                        encodedMessages[11] = ValleyStrings.decode("", (byte) 64, 70);
                        encodedMessages[12] = ZephyrStrings.lookup("", (byte) 64, 69);
                        encodedMessages[13] = CedarStrings.decode("", (byte) 64, 70);
                        encodedMessages[14] = SummitStrings.lookup("", (byte) 64, 69);
                        encodedMessages[15] = EmberStrings.resolve("", (byte) 64, 68);
                        encodedMessages[16] = BrambleStrings.fetch("", (byte) 64, 65);
                        encodedMessages[17] = AnchorStrings.resolve("", (byte) 64, 68);
                        encodedMessages[18] = TimberStrings.read("", (byte) 64, 67);
                        encodedMessages[19] = DuneStrings.fetch("", (byte) 64, 65);
                        encodedMessages[20] = TimberStrings.lookup("", (byte) 64, 69);
                        encodedMessages[21] = ValleyStrings.read("", (byte) 64, 67);
                        encodedMessages[22] = EmberStrings.resolve("", (byte) 64, 68);
                        encodedMessages[23] = AcornStrings.read("", (byte) 64, 67);
                        encodedMessages[24] = NectarStrings.decode("", (byte) 64, 70);
                        encodedMessages[25] = ValleyStrings.read("", (byte) 64, 67);
                        encodedMessages[26] = UmberStrings.load("", (byte) 64, 66);
                        encodedMessages[27] = LanternStrings.resolve("", (byte) 64, 68);
                        encodedMessages[28] = KestrelStrings.fetch("", (byte) 64, 65);
                        encodedMessages[29] = OrchardStrings.read("", (byte) 64, 67);
                        encodedMessages[30] = CanopyStrings.resolve("", (byte) 64, 68);
                        encodedMessages[31] = WillowStrings.load("", (byte) 64, 66);
                        encodedMessages[32] = WillowStrings.read("", (byte) 64, 67);
                        encodedMessages[33] = CanopyStrings.load("", (byte) 64, 66);
                        encodedMessages[34] = QuarryStrings.lookup("", (byte) 64, 69);
                        encodedMessages[35] = UmberStrings.load("", (byte) 64, 66);
                        encodedMessages[36] = QuarryStrings.read("", (byte) 64, 67);
                        encodedMessages[37] = IslandStrings.lookup("", (byte) 64, 69);
                        encodedMessages[38] = CedarStrings.lookup("", (byte) 64, 69);
                        encodedMessages[39] = QuarryStrings.read("", (byte) 64, 67);
                        encodedMessages[40] = BeaconStrings.decode("", (byte) 64, 70);
                        encodedMessages[41] = OrchardStrings.load("", (byte) 64, 66);
                        encodedMessages[42] = MeadowStrings.decode("", (byte) 64, 70);
                        encodedMessages[43] = KestrelStrings.fetch("", (byte) 64, 65);
                        encodedMessages[44] = RavenStrings.fetch("", (byte) 64, 65);
                        encodedMessages[45] = DeltaStrings.load("", (byte) 64, 66);
                        encodedMessages[46] = CanopyStrings.read("", (byte) 64, 67);
                        encodedMessages[47] = DeltaStrings.read("", (byte) 64, 67);
                        encodedMessages[48] = YarrowStrings.resolve("", (byte) 64, 68);
                        encodedMessages[49] = RavenStrings.fetch("", (byte) 64, 65);
                        encodedMessages[50] = CedarStrings.decode("", (byte) 64, 70);
                        encodedMessages[51] = PebbleStrings.fetch("", (byte) 64, 65);
                        break;
                    case 2:
                        encodedMessages[0] = DuneStrings.load("", (byte) 64, 66);
                        break;
                    case 4:
                        encodedMessages[0] = SummitStrings.lookup("", (byte) 64, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow rethrows the caught Throwable as it is, without wrapping, so the caller
            // sees the original exception type.
            throw sneakyThrow(thrown);
        }
    }

    // looked up by name from bootstrap; decodes and caches the string at the given index
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The long argument is XORed with 0x56 and with the same constant used in
        // initEncryptedStrings. The key therefore depends on both the argument and those fixed
        // values.
        long decryptionKey = key ^ 0x56L ^ 0x8c442decc8c70851L;
        // Decryption happens at most once per index. Later calls return the cached string and
        // never read the key argument. An index outside 0 to 51 throws
        // ArrayIndexOutOfBoundsException here.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A failure to obtain the cipher or the key factory becomes an unchecked
                // RuntimeException, whose message also comes from a string helper.
                throw new RuntimeException(JuniperStrings.lookup("", (byte) 44, 69));
            }
            byte[] secretKey = new byte[8];
            secretKey[0] = (byte) (decryptionKey >>> 56);
            // The key is split into bytes the same way as in initEncryptedStrings: the most
            // significant byte goes first and each later byte is shifted into the top position.
            for (int i = 1; i < 8; i++) {
                secretKey[i] = (byte) (decryptionKey << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(secretKey)), new IvParameterSpec(new byte[8]));
            // The table entry at the same index is Base64-decoded, decrypted, and read as UTF-8
            // before it is cached.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedMessages[index])),
                    StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    /**
     * Creating an instance first triggers the static initializer. The command name and the usage
     * text are then decrypted through cells 51 and 52 during construction.
     */
    public ChannelCommand() {
        super(decryptSite50(key50a & key50b, seed50));
        setAsync();
        setUsage(decryptSite51(key51, seed51 ^ mask51));
    }

    @Override
    public void onCommand(MessageTarget sender, String label, String[] args) {
        // With no arguments, the command prints an information block built from decrypted
        // fragments around the plugin name, the plugin version and the server platform name, then
        // a help line.
        if (args.length == 0) {
            sender.sendMessage(decryptSite4(key4, seed4));
            sender.sendMessage(decryptSite5(key5, seed5 ^ mask5) + handler.getPluginName() +
                    decryptSite6(key6, seed6) + handler.getPluginVersion() +
                    decryptSite7(key7a & key7b, seed7) + handler.getServerPlatform().getName() +
                    decryptSite8(key8, seed8 ^ mask8));
            sender.sendMessage(decryptSite9(key9, seed9));
            sender.sendMessage(decryptSite10(key10, seed10 ^ mask10));
            // The help line is a decrypted prefix followed by HELP_COMMAND formatted with the
            // lowercased label.
            StringBuilder builder = new StringBuilder().append(decryptSite11(key11a & key11b, seed11));
            Object[] helpArgs = new Object[helpArrayLength];
            helpArgs[helpArgIndex] = label.toLowerCase();
            sender.sendMessage(builder.append(ChatMessage.HELP_COMMAND.format(helpArgs)).toString());
            sender.sendMessage(decryptSite12(key12, seed12 ^ mask12));
            return;
        }

        // The sub-command is lowercased once, so both the hash switch and the equals checks are
        // case-insensitive. args[0] always exists here because the empty case has already
        // returned.
        String subName = args[firstArgIndex].toLowerCase();
        // Only an argument count of exactly one takes this branch. Every other count reaches the
        // else branch, which handles channel-name forms.
        if (args.length == oneArgCount) {
            int subIndex = defaultAction;
            // sub-command names are matched by hash first, then against the decoded name
            switch (subName.hashCode()) {
                // Each hash case confirms its match with equals, so a different string that shares
                // the hash value still falls through to defaultAction.
                case -1130475272:
                    if (subName.equals(decryptSite13(key13a & key13b, seed13))) {
                        subIndex = action13;
                    }
                    break;
                case -934641255:
                    if (subName.equals(decryptSite14(key14a & key14b, seed14))) {
                        subIndex = action14;
                    }
                    break;
                case -308193456:
                    if (subName.equals(decryptSite15(key15a & key15b, seed15))) {
                        subIndex = action15;
                    }
                    break;
                case 63:
                    if (subName.equals(decryptSite16(key16a & key16b, seed16))) {
                        subIndex = action16;
                    }
                    break;
                case 114:
                    if (subName.equals(decryptSite17(key17, seed17))) {
                        subIndex = action17;
                    }
                    break;
                case 3642:
                    if (subName.equals(decryptSite18(key18, seed18 ^ mask18))) {
                        subIndex = action18;
                    }
                    break;
                case 3198785:
                    if (subName.equals(decryptSite19(key19a & key19b, seed19))) {
                        subIndex = action19;
                    }
                    break;
                case 397809717:
                    if (subName.equals(decryptSite20(key20a & key20b, seed20))) {
                        subIndex = action20;
                    }
                    break;
                case 1320814727:
                    if (subName.equals(decryptSite21(key21, seed21))) {
                        subIndex = action21;
                    }
                    break;
                case 1895817970:
                    if (subName.equals(decryptSite22(key22, seed22 ^ mask22))) {
                        subIndex = action22;
                    }
                    break;
                default:
                    break;
            }
            // The names with hashes -308193456, 1320814727, -1130475272 and 397809717 map to
            // actions 0 to 3 here. The two-argument switch maps the same four hash values to the
            // create and delete actions, so here, called without a channel, they only report that
            // a name is required.
            switch (subIndex) {
                case 0:
                case 1:
                case 2:
                case 3: {
                    // All three permission checks must fail before the denial is sent. Holding any
                    // one of the three permissions is enough to see the usage message.
                    if (!sender.hasPermission(decryptSite23(key23, seed23 ^ mask23)) &&
                            !sender.hasPermission(decryptSite24(key24, seed24)) &&
                            !sender.hasPermission(decryptSite25(key25a & key25b, seed25))) {
                        Object[] permArgs = new Object[arrayLength26];
                        permArgs[index26] = decryptSite26(key26a & key26b, seed26);
                        sender.sendMessage(ChatMessage.NO_PERMISSION.format(permArgs));
                        break;
                    }
                    // arrayLength26b rotates 2^25 right by 24, which gives 2, so
                    // CHANNEL_NAME_REQUIRED receives the label at index 0 and the sub-command name
                    // at index 1.
                    Object[] usageArgs = new Object[arrayLength26b];
                    usageArgs[index26a] = label.toLowerCase();
                    usageArgs[index26b] = subName.toLowerCase();
                    sender.sendMessage(ChatMessage.CHANNEL_NAME_REQUIRED.format(usageArgs));
                    break;
                }
                // Actions 4 and 5 come from hashes 3198785 and 63. They need no permission and
                // print a fixed list of lines, three of which splice the lowercased label between
                // two decrypted pieces.
                case 4:
                case 5:
                    sender.sendMessage(decryptSite27(key27, seed27 ^ mask27));
                    sender.sendMessage(decryptSite28(key28, seed28 ^ mask28) + label.toLowerCase() + decryptSite29(key29, seed29 ^ mask29));
                    sender.sendMessage(decryptSite30(key30, seed30) + label.toLowerCase() + decryptSite31(key31a & key31b, seed31));
                    sender.sendMessage(decryptSite32(key32a & key32b, seed32) + label.toLowerCase() + decryptSite33(key33, seed33 ^ mask33));
                    sender.sendMessage(decryptSite34(key34, seed34));
                    break;
                // Actions 6, 7 and 8 come from hashes 3642, 114 and -934641255. They share one
                // permission check and then only report whether handler.isLoaded() is true.
                case 6:
                case 7:
                case 8:
                    if (!sender.hasPermission(decryptSite35(key35, seed35 ^ mask35))) {
                        Object[] permArgs = new Object[arrayLength36];
                        permArgs[arrayIndex36] = decryptSite36(key36a & key36b, seed36);
                        sender.sendMessage(ChatMessage.NO_PERMISSION.format(permArgs));
                        break;
                    }
                    if (!handler.isLoaded()) {
                        sender.sendMessage(decryptSite37(key37, seed37 ^ mask37));
                        break;
                    }
                    // arrayLength37 is 0, so OPERATION_SUCCESS is formatted with an empty argument
                    // array.
                    sender.sendMessage(ChatMessage.OPERATION_SUCCESS.format(new Object[arrayLength37]));
                    break;
                // Action 9 comes from hash 1895817970. The sender type is checked before the
                // permission, so a sender that is not a ChatPlayer gets PLAYER_ONLY, formatted
                // with zero arguments because arrayLength9 is 0, whatever its permissions.
                case 9: {
                    if (!(sender instanceof ChatPlayer)) {
                        sender.sendMessage(ChatMessage.PLAYER_ONLY.format(new Object[arrayLength9]));
                        break;
                    }
                    if (!sender.hasPermission(decryptSite38(key38, seed38 ^ mask38))) {
                        Object[] permArgs = new Object[arrayLength39];
                        permArgs[index39] = decryptSite39(key39, seed39 ^ mask39);
                        sender.sendMessage(ChatMessage.NO_PERMISSION.format(permArgs));
                        break;
                    }
                    // The flush runs through the handler's scheduler with the flag false. The
                    // lambda casts sender.getValue() to Player when it runs, and it throws
                    // ClassCastException at that point if the value is not a Player.
                    handler.getScheduler().run(confirmFlag != 0, () -> {
                        ChatSpoofFilter.INSTANCE.flushPendingMessages((Player) sender.getValue());
                    });
                    break;
                }
                default: {
                    // Any action number outside 0 to 9, including the default -1, produces
                    // UNKNOWN_SUBCOMMAND with the label and the sub-command name.
                    Object[] unknownArgs = new Object[defaultArrayLength];
                    unknownArgs[labelIndex0] = label.toLowerCase();
                    unknownArgs[labelIndex1] = subName;
                    sender.sendMessage(ChatMessage.UNKNOWN_SUBCOMMAND.format(unknownArgs));
                    break;
                }
            }
        } else {
            // args[1] is read for any count of two or more. The switches below act only when there
            // are exactly two arguments, so with three or more no message is sent.
            String channelName = args[secondArgIndex].toLowerCase();
            if (args.length == twoArgCount) {
                int subAction = defaultAction2;
                // This switch checks four hash values against their own decrypted names, from
                // sites 40 to 43. Any other name leaves subAction at -1.
                switch (subName.hashCode()) {
                    case -1130475272:
                        if (subName.equals(decryptSite40(key40, seed40 ^ mask40))) {
                            subAction = action40;
                        }
                        break;
                    case -308193456:
                        if (subName.equals(decryptSite41(key41, seed41 ^ mask41))) {
                            subAction = action41;
                        }
                        break;
                    case 397809717:
                        if (subName.equals(decryptSite42(key42, seed42 ^ mask42))) {
                            subAction = action42;
                        }
                        break;
                    case 1320814727:
                        if (subName.equals(decryptSite43(key43, seed43 ^ mask43))) {
                            subAction = action43;
                        }
                        break;
                    default:
                        break;
                }
                switch (subAction) {
                    // Actions 0 and 1 create a channel in this order: permission check, duplicate
                    // check, build, save, reload, and confirmation message.
                    case 0:
                    case 1: {
                        if (!sender.hasPermission(decryptSite44(key44, seed44))) {
                            Object[] permMsg = new Object[arrayLength44];
                            permMsg[index44] = decryptSite45(key45, seed45 ^ mask45);
                            sender.sendMessage(ChatMessage.NO_PERMISSION.format(permMsg));
                            break;
                        }
                        // The existing-channel lookup uses the lowercased name. A present result
                        // stops creation with CHANNEL_ALREADY_EXISTS, formatted with the label and
                        // the channel name.
                        if (handler.getChannelManager().getChannelByNameAndCommand(channelName).isPresent()) {
                            Object[] existsArgs = new Object[existsArrayLength];
                            existsArgs[existsLabelIndex] = label.toLowerCase();
                            existsArgs[existsChannelIndex] = channelName;
                            sender.sendMessage(ChatMessage.CHANNEL_ALREADY_EXISTS.format(existsArgs));
                            break;
                        }
                        // For example, channelName "trade" has length 5, which is greater than 1,
                        // so substring(0, 1) gives the alias "t". The name "x" has length 1 and is
                        // kept whole.
                        String shortCommand = channelName.length() > nameLengthLimit
                                ? channelName.substring(substringStart, substringEnd)
                                : channelName;
                        String[] ss = new String[ss1Length];
                        ss[ss1Index] = shortCommand;
                        // The channel's permission node is a decrypted prefix followed by the
                        // lowercased channel name. Its format string is decrypted. Balance, cost,
                        // delay and the mentionable flag come from the constant fields above.
                        PublicChannel channelNew = PublicChannel.builder()
                                .name(channelName)
                                .commands(ss)
                                .format(decryptSite47(key47, seed47 ^ mask47))
                                .permission(decryptSite46(key46a & key46b, seed46) + channelName)
                                .minBalance(minBalanceValue)
                                .messageCost(messageCostValue)
                                .delayMessage(delayMessage)
                                .mentionable(mentionableFlag != 0)
                                .build();
                        ChannelStorage storage = handler.getChannelManager();
                        // The new channel is saved through the same manager object that
                        // reloadChannels is then called on.
                        storage.saveChannel(channelNew);
                        storage.reloadChannels();
                        Object[] createdArgs = new Object[createArrayLength];
                        createdArgs[createNameIndex] = channelName;
                        createdArgs[createSenderIndex] = label.toLowerCase();
                        sender.sendMessage(ChatMessage.CHANNEL_CREATED.format(createdArgs));
                        break;
                    }
                    // Actions 2 and 3 delete a channel. They check permission, look the channel up
                    // by name, and report CHANNEL_NOT_FOUND with the label and the channel name
                    // when nothing is present.
                    case 2:
                    case 3: {
                        if (!sender.hasPermission(decryptSite48(key48a & key48b, seed48))) {
                            Object[] permArgs = new Object[arrayLength49];
                            permArgs[index49] = decryptSite49(key49, seed49);
                            sender.sendMessage(ChatMessage.NO_PERMISSION.format(permArgs));
                            break;
                        }
                        Optional<?> possibleChannel = handler.getChannelManager()
                                .getChannelByNameAndCommand(channelName);
                        if (!possibleChannel.isPresent()) {
                            Object[] missingArgs = new Object[arrayLengthNotPresent];
                            missingArgs[index2a] = label.toLowerCase();
                            missingArgs[channelNameIndex] = channelName;
                            sender.sendMessage(ChatMessage.CHANNEL_NOT_FOUND.format(missingArgs));
                            break;
                        }
                        // The found value is cast to PublicChannel, and the cast throws
                        // ClassCastException if the manager returned another type. It is deleted,
                        // channels are reloaded, and CHANNEL_DELETED is sent with the channel
                        // name.
                        PublicChannel targetChannel = (PublicChannel) possibleChannel.get();
                        handler.getChannelManager().deleteChannel(targetChannel);
                        handler.getChannelManager().reloadChannels();
                        Object[] deletedArgs = new Object[deleteArrayLength];
                        deletedArgs[deleteArgIndex] = channelName;
                        sender.sendMessage(ChatMessage.CHANNEL_DELETED.format(deletedArgs));
                        break;
                    }
                    default: {
                        // Here defaultArrayLength2 is reverse(2^30) = 2, which again gives label
                        // and sub-command name slots for UNKNOWN_SUBCOMMAND.
                        Object[] unknownArgs = new Object[defaultArrayLength2];
                        unknownArgs[defaultLabelIndex0] = label.toLowerCase();
                        unknownArgs[defaultLabelIndex1] = subName;
                        sender.sendMessage(ChatMessage.UNKNOWN_SUBCOMMAND.format(unknownArgs));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Resolves a static method of this class. Its name is built from a one-byte array and its type
     * is parsed from a descriptor string with this class's loader. The method is then wrapped in a
     * MutableCallSite whose target is adapted to the requested type.
     */
    private static Object bootstrap(MethodHandles.Lookup caller, String method, MethodType type) {
        try {
            MethodHandle handle = caller.findStatic(ChannelCommand.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(CanopyStrings.load("", (byte) 103, 66),
                            ChannelCommand.class.getClassLoader()));
            // asType adapts the handle to the caller's MethodType. An incompatible type throws
            // WrongMethodTypeException, which the catch below wraps.
            return new MutableCallSite(handle.asType(type));
        } catch (Exception e) {
            // The RuntimeException message joins helper text with the requested name and type, and
            // the original exception is kept as its cause.
            throw new RuntimeException(DuneStrings.resolve("", (byte) 103, 68) + method
                    + FernStrings.load("", (byte) 103, 66) + type.toString(), e);
        }
    }

    /**
     * The unchecked cast to the generic type T lets any Throwable, including a checked one, leave
     * a method that does not declare it. The RuntimeException return type exists only so callers
     * can write throw sneakyThrow(...); the method never returns normally.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Follows the same steps as invokeSite, but fixed to cell 0. A LinkageError raised while
     * linking is stored in the cell, so every later call rethrows it instead of linking again.
     */
    private static String decryptSite0(int key, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to be exactly (int, long)String. The String
            // cast and the int and long arguments provide it, and site() has already confirmed
            // that the target type equals decryptType().
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            // Whatever the target throws is rethrown unchanged by pass, including checked
            // exceptions.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches a handle to a static method of this class with bootstrapType's signature, the
     * same shape as bootstrap. Once a result, handle or error, is stored, later calls reuse it and
     * never repeat the lookup.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(ChannelCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // ReflectiveOperationException is checked, so failure() converts it into a
                // LinkageError that can be stored and rethrown by get().
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // The (Lookup, String, MethodType) parameters and the Object return type match bootstrap's
        // declaration exactly, which findStatic requires.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * (int, long) returning String is the shape shared by a and every decryptSite helper. site()
     * compares the linked target's type against this value.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    // links the call site in the given cell on first use and invokes it
    private static String invokeSite(int cell, int key, long seed) {
        // Cell 0 belongs to decryptSite0, cell 1 to the bootstrap handle, and cells 2 to 52 to
        // decryptSite1 through decryptSite51. Reusing a cell number would hand one site another
        // site's linked CallSite.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(cell);
        if (linked == null) {
            try {
                // Linking passes this class's lookup, a name and decryptType() to the bootstrap
                // handle. site() then rejects any result that is not a CallSite of exactly that
                // type.
                linked = CallSiteLinkage.keep(cell, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(cell, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(key, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptSite1(int key, long seed) {
        // Each decryptSiteN forwards to cell N + 1, so decryptSite1 uses cell 2, because cell 1 is
        // reserved for the bootstrap handle.
        return invokeSite(2, key, seed);
    }

    private static String decryptSite2(int key, long seed) {
        return invokeSite(3, key, seed);
    }

    private static String decryptSite3(int key, long seed) {
        return invokeSite(4, key, seed);
    }

    private static String decryptSite4(int key, long seed) {
        return invokeSite(5, key, seed);
    }

    private static String decryptSite5(int key, long seed) {
        return invokeSite(6, key, seed);
    }

    private static String decryptSite6(int key, long seed) {
        return invokeSite(7, key, seed);
    }

    private static String decryptSite7(int key, long seed) {
        return invokeSite(8, key, seed);
    }

    private static String decryptSite8(int key, long seed) {
        return invokeSite(9, key, seed);
    }

    private static String decryptSite9(int key, long seed) {
        return invokeSite(10, key, seed);
    }

    private static String decryptSite10(int key, long seed) {
        return invokeSite(11, key, seed);
    }

    private static String decryptSite11(int key, long seed) {
        return invokeSite(12, key, seed);
    }

    private static String decryptSite12(int key, long seed) {
        return invokeSite(13, key, seed);
    }

    private static String decryptSite13(int key, long seed) {
        // decryptSite13 through decryptSite22 feed the equals checks of the one-argument hash
        // switch, one helper for each of its ten cases.
        return invokeSite(14, key, seed);
    }

    private static String decryptSite14(int key, long seed) {
        return invokeSite(15, key, seed);
    }

    private static String decryptSite15(int key, long seed) {
        return invokeSite(16, key, seed);
    }

    private static String decryptSite16(int key, long seed) {
        return invokeSite(17, key, seed);
    }

    private static String decryptSite17(int key, long seed) {
        return invokeSite(18, key, seed);
    }

    private static String decryptSite18(int key, long seed) {
        return invokeSite(19, key, seed);
    }

    private static String decryptSite19(int key, long seed) {
        return invokeSite(20, key, seed);
    }

    private static String decryptSite20(int key, long seed) {
        return invokeSite(21, key, seed);
    }

    private static String decryptSite21(int key, long seed) {
        return invokeSite(22, key, seed);
    }

    private static String decryptSite22(int key, long seed) {
        return invokeSite(23, key, seed);
    }

    private static String decryptSite23(int key, long seed) {
        // decryptSite23, 24 and 25 supply the three alternative permission checks for actions 0 to
        // 3, and decryptSite26 supplies the argument of their denial message.
        return invokeSite(24, key, seed);
    }

    private static String decryptSite24(int key, long seed) {
        return invokeSite(25, key, seed);
    }

    private static String decryptSite25(int key, long seed) {
        return invokeSite(26, key, seed);
    }

    private static String decryptSite26(int key, long seed) {
        return invokeSite(27, key, seed);
    }

    private static String decryptSite27(int key, long seed) {
        return invokeSite(28, key, seed);
    }

    private static String decryptSite28(int key, long seed) {
        return invokeSite(29, key, seed);
    }

    private static String decryptSite29(int key, long seed) {
        return invokeSite(30, key, seed);
    }

    private static String decryptSite30(int key, long seed) {
        return invokeSite(31, key, seed);
    }

    private static String decryptSite31(int key, long seed) {
        return invokeSite(32, key, seed);
    }

    private static String decryptSite32(int key, long seed) {
        return invokeSite(33, key, seed);
    }

    private static String decryptSite33(int key, long seed) {
        return invokeSite(34, key, seed);
    }

    private static String decryptSite34(int key, long seed) {
        return invokeSite(35, key, seed);
    }

    private static String decryptSite35(int key, long seed) {
        return invokeSite(36, key, seed);
    }

    private static String decryptSite36(int key, long seed) {
        return invokeSite(37, key, seed);
    }

    private static String decryptSite37(int key, long seed) {
        return invokeSite(38, key, seed);
    }

    private static String decryptSite38(int key, long seed) {
        return invokeSite(39, key, seed);
    }

    private static String decryptSite39(int key, long seed) {
        return invokeSite(40, key, seed);
    }

    private static String decryptSite40(int key, long seed) {
        // decryptSite40 through decryptSite43 feed the equals checks of the two-argument switch,
        // in cells 41 to 44.
        return invokeSite(41, key, seed);
    }

    private static String decryptSite41(int key, long seed) {
        return invokeSite(42, key, seed);
    }

    private static String decryptSite42(int key, long seed) {
        return invokeSite(43, key, seed);
    }

    private static String decryptSite43(int key, long seed) {
        return invokeSite(44, key, seed);
    }

    private static String decryptSite44(int key, long seed) {
        return invokeSite(45, key, seed);
    }

    private static String decryptSite45(int key, long seed) {
        return invokeSite(46, key, seed);
    }

    private static String decryptSite46(int key, long seed) {
        return invokeSite(47, key, seed);
    }

    private static String decryptSite47(int key, long seed) {
        return invokeSite(48, key, seed);
    }

    private static String decryptSite48(int key, long seed) {
        return invokeSite(49, key, seed);
    }

    private static String decryptSite49(int key, long seed) {
        return invokeSite(50, key, seed);
    }

    private static String decryptSite50(int key, long seed) {
        // decryptSite50 and decryptSite51 are first called from the constructor, for the command
        // name and the usage text, so cells 51 and 52 are linked on the first construction.
        return invokeSite(51, key, seed);
    }

    private static String decryptSite51(int key, long seed) {
        // Cell 52 is the last index of the 53-cell array, so adding another site would require
        // enlarging cells.
        return invokeSite(52, key, seed);
    }

    /**
     * Holds either a linked value or the LinkageError that linking produced. The cells array has
     * one slot per decryptSite helper plus one for the bootstrap handle, 53 in total.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(53);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet from null means the first entry stored for a cell wins. A thread that
            // loses the race gets the winner's entry back, so all callers of a cell share one
            // value or one error.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * The stored error is rethrown on every call, so a failed link keeps failing the same way
         * instead of being retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with the given arguments and accepts the result only if it is a
         * CallSite whose target type equals arguments[2], the requested MethodType. A mismatch
         * raises ClassCastException or WrongMethodTypeException, which the Throwable catch wraps
         * in BootstrapMethodError.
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
                // Errors pass through unchanged, so a LinkageError from the bootstrap reaches the
                // caller's catch and is stored in the cell.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters, the first of which is a Lookup. It
         * invokes the bootstrap and passes the result through MethodHandles.identity for the class
         * in arguments[2], which converts the result to that class or throws.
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
         * Turns a reflective failure into a LinkageError. A cause that is already a LinkageError
         * is returned as it is. Otherwise IllegalAccessException becomes IllegalAccessError,
         * NoSuchMethodException becomes NoSuchMethodError, NoSuchFieldException becomes
         * NoSuchFieldError, and anything else becomes IncompatibleClassChangeError.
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
            // The new error's cause is the reflective exception's own cause when there is one, and
            // otherwise the exception itself, so the stack trace stays available.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Uses the same generic rethrow as sneakyThrow, so a Throwable from a linked target
         * reaches callers without being wrapped or declared.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
