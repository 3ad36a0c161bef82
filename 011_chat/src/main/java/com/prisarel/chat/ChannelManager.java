package com.prisarel.chat;

import com.prisarel.chat.channel.Channel;
import com.prisarel.chat.channel.PrivateChannel;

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
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

public class ChannelManager {

    private final AtomicInteger state = new AtomicInteger(ChannelManager.clearCode);
    private Integer taskId;

    private static final Map<RemoteChatPeer, ChannelManager> STATE_CACHE;

    private final ChatProfile data;

    @Nullable
    public static ChannelManager findAndTouch(RemoteChatPeer peer) {
        ChannelManager channelManager = ChannelManager.STATE_CACHE.get(peer);
        if (channelManager != null) {
            channelManager.state.set(resetCode);
        }
        return channelManager;
    }

    public boolean isMutedIn(Channel channel) {
        return data.channelNames.contains(channel.getName());
    }

    public static ChannelManager findState(RemoteChatPeer peer) {
        return STATE_CACHE.get(peer);
    }

    public static Optional<ChannelManager> findStateOptional(RemoteChatPeer peer) {
        return Optional.ofNullable(findState(peer));
    }

    @Generated
    public ChatProfile getData() {
        return data;
    }

    @Override
    @Generated
    public String toString() {
        return stringSite0(mentionMask & unlimitedMask, cooldownWindow) + getState() + stringSite1(nullCode, stampC) + getData() + stringSite2(sizeBitsB, mentionStampB ^ lastMentionTime) + getTaskId() + stringSite3(rowMask, mentionDeadline ^ keyStamp);
    }

    @Generated
    public AtomicInteger getState() {
        return state;
    }

    public static void acquireState(ChatManager chatManager, ChatService chatService, RemoteChatPeer peer) {
        ChannelManager channelManager = ChannelManager.STATE_CACHE.computeIfAbsent(peer, key -> {
            ChatProfile data = chatManager.getOrLoad(peer.getUniqueId(), () -> new ChatProfile(chatService));
            return new ChannelManager(data);
        });
        int state = channelManager.state.getAndSet(resetMask);
        switch (state) {
            case -2: {
                channelManager.state.set(state);
                throw new IllegalStateException(stringSite4(pendingCount, stampB ^ expirySeed));
            }
            case -1: {
                channelManager.state.set(state);
                throw new IllegalStateException(stringSite5(boundFlag, keySeed));
            }
            case 1: {
                throw new IllegalStateException(stringSite6(falseBits, timestampSeed ^ limitWindow));
            }
        }
        if (peer.hasPermission(stringSite7(noMentionMask & fullMask, seedB))) {
            ChatToggles.registerPlayer(peer);
        }
    }

    // Bootstrap for the string call sites; found by its name "c".
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(
                    lookup.findStatic(ChannelManager.class, new String(new byte[]{(byte) "a".charAt(0x0)}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(ServerStrings.D("\u04a0\u04c2\u04c4\u04a4\u04c8\u04e7\u04df\u04f5\u04e1\u04b0\u04ee\u04e4\u04f2\u04ec\u04b5\u04da\u04fc\u04fb\u04f3\u04f9\u04f3\u04c8", (byte) 65, 68), ChannelManager.class.getClassLoader()))
                            .asType(type)
            );
        } catch (Exception e) {
            throw new RuntimeException(ChannelChannelStringsHolder.B("\u0164\u0171\u0170\u0133\u0173\u016f\u016a\u0173\u017e\u016d\u013a\u016f\u0175\u016f\u0183\u013f\u04d2\u04b5\u04d3\u04d4\u04d1\u04cc\u04cf\u04d4\u04d9\u04d7\u04da\u04bf\u0157", (byte) 65, 66) + name + ServerStrings.E("\u0537", (byte) 65, 69) + type.toString(), e);
        }
    }

    public boolean tryCooldown(String key, double seconds) {
        long now = System.currentTimeMillis();
        long expected = (long) (now + seconds * ChannelManager.cooldownScale);
        long actual = data.timestamps.compute(key, (k, prev) -> prev != null && prev > now ? prev : expected);
        return actual == expected ? (ChannelManager.trueBits & 1) != 0 : (ChannelManager.allowBits & 1) != 0;
    }

    public boolean isMentionable(UUID uuid, Channel channel) {
        boolean enabled = channel instanceof PrivateChannel ? data.isNotificationsEnabled() : data.isPublicMentionEnabled();
        return enabled && !data.players.containsKey(uuid) ? (ChannelManager.mentionEnabledBits & 1) != 0 : (ChannelManager.defaultBits & 1) != 0;
    }

    private static long stampB;
    private static long expirySeed;
    private static long seedB;
    private static int mentionMask;
    private static int sizeBitsB;
    private static long mentionStampB;
    private static long keyStamp;
    private static long timestampSeed;
    private static long limitWindow;
    private static int unlimitedMask;
    private static final int CLEAR_BITS;
    private static int clearCode;
    private static int errorOffset;
    private static long cooldownDeadline;
    private static long mentionDeadline;
    private static long cooldownWindow;
    private static long stampC;
    private static final int WARN_BITS;
    private static int defaultBits;
    private static int allowBits;
    private static int resetMask;
    private static int trueBits;
    private static int pendingCount;
    private static int intMaskB;
    private static long keySeed;
    private static int freshCode;
    private static long mentionWindow;
    private static long scheduleSeconds;
    private static int rowMask;
    private static String[] encodedStrings;
    private static int mentionEnabledBits;
    private static int nullCode;
    private static long expiryMask;
    private static double cooldownScale;
    private static int tasksEnabled;
    private static int rowCap;
    private static int maxCode;
    private static int noMentionMask;
    private static int tableLength;
    private static int stringTableSize;
    private static int fullMask;
    private static int zeroCode;
    private static double secondsPerMilli;
    private static int enableFlag;
    private static int endCode;
    private static int disableFlag;
    private static int sentinelOffset;
    private static int boundFlag;
    private static int dropFlag;
    private static int staleValue;
    private static long cipherSeed;
    private static long lastMentionTime;
    private static int minCode;
    private static int resetCode;
    private static final int INFO_BITS;
    private static final int ERROR_BITS;
    private static String[] decodedStrings;
    private static int falseBits;

    private static void initStringTables() {
        try {
            cipherSeed = -7710007214229817727L;
            long cipherKey = cipherSeed ^ 0x1175b7b3fda8ef5cL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (61 + 7), (byte) (47 + 22),
                    (byte) (6 + 77), (byte) (45 + 2), (byte) (2 + 65), (byte) (14 + 52), 67, 47, (byte) (12 + 68),
                    (byte) (10 + 65), (byte) (4 + 63), (byte) (6 + 77), (byte) (8 + 45), (byte) (59 + 21),
                    (byte) (37 + 60), (byte) (3 + 97), (byte) (88 + 12), (byte) (41 + 64), (byte) (41 + 69),
                    (byte) (64 + 39)}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte) (7 + 76)},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0x0] = (byte) (cipherKey >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (cipherKey << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            for (int i = 0x0, length = 0x1; i < length; ++i) {
                switch (i) {
                    case 0x0: {
                        ChannelManager.encodedStrings[0] = StringCipherHelper.D("\u0515\u052b\u0520\u0530\u053a\u050c\u0536\u0514\u051e\u053b\u0531\u0503\u0501\u0515\u0518\u054b\u0537\u0521\u0508\u0532\u054c\u0553\u0529\u050d\u0528\u0529\u0537\u0556\u0526\u0531\u051a\u0531\u054c\u052f\u0519\u054f\u0520\u0532\u0521\u054f\u055e\u0533\u0567\u052e", (byte) 91, 68);
                        ChannelManager.encodedStrings[1] = StringDecoderM.C("\u0515\u052b\u0520\u0530\u053a\u050c\u0536\u0514\u051e\u053b\u0531\u0536\u0516\u051f\u050a\u050b\u0523\u054c\u051a\u0546\u0553\u054d\u050c\u051f\u054b\u0542\u053a\u052a\u0558\u052a\u0514\u054f\u052f\u0519\u0551\u0514\u055b\u051a\u0546\u0526\u0543\u0520\u055b\u052e", (byte) 91, 67);
                        ChannelManager.encodedStrings[2] = DescriptorDecoder.D("\u0515\u052b\u0520\u0530\u053a\u050c\u0536\u0514\u051e\u053b\u0531\u0536\u0516\u051f\u050a\u050b\u0523\u054c\u051a\u0546\u0553\u054f\u054b\u0513\u0527\u052d\u0515\u0547\u0545\u053a\u052a\u0529\u055d\u0539\u0555\u0538\u055d\u054c\u0560\u0541\u0555\u053c\u0531\u052e", (byte) 91, 68);
                        ChannelManager.encodedStrings[3] = StringDecoder4Helper.E("\u057f\u0585\u056b\u0552\u0571\u0575\u0574\u058e\u0584\u059a\u058c\u056b\u0599\u0570\u0554\u0571\u0557\u0553\u0581\u059c\u05a2\u0561\u05a2\u0585\u0581\u05a8\u05a6\u0595\u0596\u05a8\u05a2\u0599", (byte) 91, 69);
                        ChannelManager.encodedStrings[4] = StringDecoder2Helper.D("\u0515\u052b\u0520\u0530\u053a\u050c\u0536\u0514\u051e\u053b\u0532\u0549\u0519\u051e\u053a\u0540\u054c\u0544\u0526\u0533\u050f\u0541\u0523\u054e\u050f\u0525\u0549\u051a\u0532\u055b\u0513\u054f\u0529\u0561\u0534\u0560\u055a\u0560\u0531\u0542\u0539\u0534\u0541\u052e", (byte) 91, 68);
                        ChannelManager.encodedStrings[5] = StringDecoder07.E("\u057c\u0565\u0587\u0588\u056b\u056f\u0574\u057f\u0554\u0553\u056a\u055f", (byte) 91, 69);
                        ChannelManager.encodedStrings[6] = MessageStrings.B("\u0199\u019c\u01aa\u0167\u017d\u0185\u01b2\u01ae\u018b\u018e\u0181\u01ac\u01ae\u0187\u01b4\u01bb\u018c\u01b5\u018c\u0197\u0194\u0183\u01c3\u019a\u01bc\u01c5\u01c2\u0198\u01c7\u01ba\u0197\u01c3", (byte) 91, 66);
                        ChannelManager.encodedStrings[7] = ChatStringsHelper.E("\u0587\u054a\u055c\u0594\u0563\u0595\u0572\u054d\u0591\u056b\u0591\u056d\u058c\u058d\u0576\u058e\u055b\u055f\u0582\u057f\u05a3\u0593\u056a\u056b", (byte) 91, 69);
                        ChannelManager.encodedStrings[8] = FriendStrings.D("\u050f\u0509\u04fe\u050d\u051e\u051f\u04fe\u0506\u0527\u051e\u0524\u0502\u054a\u0535\u0509\u054d\u0526\u0523\u0529\u0545\u050a\u0528\u0548\u0512\u0542\u0557\u0522\u052f\u0518\u0514\u052d\u0538", (byte) 91, 68);
                        ChannelManager.encodedStrings[9] = ChatStringsHelper.D("\u052d\u050c\u0531\u0541\u04fe\u0504\u051e\u0544\u04fd\u0508\u0529\u050e", (byte) 91, 68);
                        break;
                    }
                    case 0x1: {
                        ChannelManager.encodedStrings[0] = PlayerStrings.B("\u0184\u019a\u018f\u019f\u01a9\u017b\u01a5\u0183\u018d\u01aa\u01a0\u0172\u0170\u0184\u0187\u01ba\u01a6\u0190\u0177\u01a1\u01bb\u01c2\u0198\u017c\u0197\u0198\u01a6\u01c5\u0195\u01a0\u0189\u01a0\u01b9\u01cf\u01b9\u01b1\u01bd\u01aa\u01c5\u01ac\u01b7\u01b8\u01aa\u01b2\u01a8\u01ad\u01dc\u01bd\u01b4\u01b6\u01bc\u01db\u01ae\u01ab\u01a8\u01a9", (byte) 91, 66);
                        ChannelManager.encodedStrings[1] = MessageDecoderHelper.B("\u0184\u019a\u018f\u019f\u01a9\u017b\u01a5\u0183\u018d\u01aa\u01a0\u01a5\u0185\u018e\u0179\u017a\u0192\u01bb\u0189\u01b5\u01c2\u01bc\u017b\u018e\u01ba\u01b1\u01a9\u0199\u01c7\u0199\u0183\u01be\u01bd\u01ba\u01b1\u019a\u01b0\u019b\u019e\u01ab\u01c6\u01c0\u01b4\u019d", (byte) 91, 66);
                        ChannelManager.encodedStrings[2] = FriendStrings.A("\u0184\u019a\u018f\u019f\u01a9\u017b\u01a5\u0183\u018d\u01aa\u01a0\u01a5\u0185\u018e\u0179\u017a\u0192\u01bb\u0189\u01b5\u01c2\u01be\u01ba\u0182\u0196\u019c\u0184\u01b6\u01b4\u01a9\u0199\u0198\u01a7\u018b\u01ab\u01c2\u01c4\u01be\u01bc\u0193\u01cf\u0189\u01a0\u019d", (byte) 91, 65);
                        ChannelManager.encodedStrings[3] = ChannelStrings.B("\u019d\u01a3\u0189\u0170\u018f\u0193\u0192\u01ac\u01a2\u01b8\u01aa\u0189\u01b7\u018e\u0172\u018f\u0175\u0171\u019f\u01ba\u01c0\u01c1\u01ae\u01b1\u01c5\u01a8\u0192\u0192\u01ab\u01b9\u01a9\u0187", (byte) 91, 66);
                        ChannelManager.encodedStrings[4] = StringTable1.F("\u0566\u057c\u0571\u0581\u058b\u055d\u0587\u0565\u056f\u058c\u0583\u059a\u056a\u056f\u058b\u0591\u059d\u0595\u0577\u0584\u0560\u0592\u0574\u059f\u0560\u0576\u059a\u056b\u0583\u05ac\u0564\u05a0\u0582\u0570\u057b\u057c\u0595\u05ad\u0590\u05b1\u056f\u05a2\u05ac\u057f", (byte) 91, 70);
                        ChannelManager.encodedStrings[5] = StringDecoder4Helper.A("\u0160\u017c\u0162\u0199\u01af\u01a7\u01aa\u019d\u01ae\u0173\u01b2\u017d", (byte) 91, 65);
                        ChannelManager.encodedStrings[6] = StringDecoder07.A("\u0199\u019c\u01aa\u0167\u017d\u0185\u01b2\u01ae\u018b\u018e\u0181\u01ac\u01ae\u0187\u01b4\u01bb\u018c\u01b5\u018c\u0197\u0194\u01c4\u01b7\u01c2\u01b9\u019c\u01a3\u0197\u01b4\u0181\u01b4\u01c8\u01c5\u01cc\u018b\u019e\u01cd\u01ab\u01cd\u01b6\u01c0\u0190\u01b8\u019d", (byte) 91, 65);
                        ChannelManager.encodedStrings[7] = StringDecoderM.A("\u01a5\u0168\u017a\u01b2\u0181\u01b3\u0190\u016b\u01af\u0189\u01ae\u0199\u01af\u01af\u01bc\u017b\u017c\u0196\u0177\u0178\u0193\u01b1\u0188\u0189", (byte) 91, 65);
                        ChannelManager.encodedStrings[8] = PermissionStrings.B("\u017e\u0178\u016d\u017c\u018d\u018e\u016d\u0175\u0196\u018d\u0193\u0171\u01b9\u01a4\u0178\u01bc\u0195\u0192\u0198\u01b4\u0179\u018e\u019b\u01a0\u01c0\u0185\u01b8\u01c3\u0195\u019e\u0187\u01a2", (byte) 91, 66);
                        ChannelManager.encodedStrings[9] = HelpStrings.B("\u018a\u0161\u0185\u01a0\u0180\u019c\u0187\u01b6\u018d\u0170\u01b2\u017d", (byte) 91, 66);
                        break;
                    }
                    case 0x2: {
                        ChannelManager.encodedStrings[0] = StringDecoderM.C("\u053d\u04f6\u0521\u052d\u04f5\u0515\u0512\u0510\u0510\u051f\u0543\u0544\u0548\u050b\u0540\u0506\u0529\u051d\u053f\u051d\u0525\u0552\u0519\u051a", (byte) 91, 67);
                        break;
                    }
                    case 0x4: {
                        ChannelManager.encodedStrings[0] = ErrorStrings.A("\u017e\u0189\u0182\u017e\u01a0\u0181\u01ac\u01ad\u01a6\u018c\u01a8\u01ac\u0178\u01b1\u018b\u0189\u0176\u01a8\u019f\u017e\u01a3\u01b1\u0188\u0189", (byte) 91, 65);
                        break;
                    }
                }
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public static ChannelManager getStateOrThrow(RemoteChatPeer peer) {
        ChannelManager state = ChannelManager.findState(peer);
        if (state == null) {
            throw new IllegalStateException(stringSite8(errorOffset, cooldownDeadline) + peer.getName() + stringSite9(intMaskB, mentionWindow ^ expiryMask));
        }
        return state;
    }

    // Decrypts and caches a string; found by its name "a" from the bootstrap method c.
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        seed ^= 0xfL;
        seed ^= 0x1175b7b3fda8ef5cL;
        if (ChannelManager.decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (31 + 37), (byte) (4 + 65), 83,
                        (byte) (42 + 5), 67, (byte) (55 + 11), (byte) (9 + 58), (byte) (31 + 16), (byte) (31 + 49),
                        (byte) (32 + 43), (byte) (11 + 56), (byte) (19 + 64), (byte) (45 + 8), (byte) (65 + 15),
                        (byte) (93 + 4), (byte) (14 + 86), (byte) (94 + 6), (byte) (39 + 66), (byte) (62 + 48),
                        (byte) (29 + 74)}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (36 + 32), 69, 83},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(DescriptorDecoder.C("\u04ab\u04b8\u04b7\u047a\u04ba\u04b6\u04b1\u04ba\u04c5\u04b4\u0481\u04b6\u04bc\u04b6\u04ca\u0486\u0819\u07fc\u081a\u081b\u0818\u0813\u0816\u081b\u0820\u081e\u0821\u0806", (byte) 49, 67));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0x0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (seed << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            ChannelManager.decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(ChannelManager.encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return ChannelManager.decodedStrings[index];
    }

    public static void scheduleTasks(nChat instance) {
        instance.getPeerRegistry().getPeers().forEach(peer -> ChannelManager.acquireState(instance.getChatManager(), instance.getChatService(), peer));
        instance.getScheduler(ChannelManager.tasksEnabled != 0).runRepeating(task -> {
            if (!instance.isEnabled()) {
                task.cancel();
                return;
            }
            if (ChannelManager.STATE_CACHE.isEmpty()) {
                return;
            }
            // Entries not in use are marked first and dropped on a later run.
            ChannelManager.STATE_CACHE.values().removeIf(state -> {
                if (state.state.get() == ChannelManager.staleValue) {
                    return ChannelManager.enableFlag != 0;
                }
                switch (state.state.getAndSet(ChannelManager.endCode)) {
                    case -2: {
                        return ChannelManager.disableFlag != 0;
                    }
                    case 1: {
                        state.state.set(ChannelManager.freshCode);
                        return ChannelManager.zeroCode != 0;
                    }
                    default: {
                        return ChannelManager.dropFlag != 0;
                    }
                }
            });
        }, 0L, scheduleSeconds, TimeUnit.SECONDS);
    }

    @Generated
    private ChannelManager(ChatProfile data) {
        this.data = data;
    }

    @Generated
    public void setTaskId(Integer taskId) {
        this.taskId = taskId;
    }

    public double getCooldownRemaining(String key) {
        Long expiry = data.timestamps.get(key);
        if (expiry == null) {
            return 0.0;
        }
        return Math.max((expiry - System.currentTimeMillis()) / ChannelManager.secondsPerMilli, 0.0);
    }

    @Generated
    public Integer getTaskId() {
        return taskId;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }

    static {
        ChannelManager.cooldownScale = Double.longBitsToDouble(Long.reverse(192770L));
        ChannelManager.trueBits = Integer.reverse(Integer.MIN_VALUE);
        ChannelManager.allowBits = 0 >>> 112 | 0 << ~112 + 1;
        ChannelManager.resetMask = (8388608 >>> 55 | 8388608 << ~55 + 1) & ~0;
        ChannelManager.falseBits = Integer.reverse(0);
        ChannelManager.timestampSeed = Long.reverse(-9119925320413019991L);
        ChannelManager.limitWindow = Long.reverse(-1152921504606846976L);
        ChannelManager.boundFlag = (524288 >>> 147 | 524288 << ~147 + 1) & ~0;
        ChannelManager.keySeed = Long.reverse(8173897248689684649L);
        ChannelManager.pendingCount = (1073741824 >>> 29 | 1073741824 << -29) & ~0;
        ChannelManager.stampB = Long.reverse(-9119925320413019991L);
        ChannelManager.expirySeed = Long.reverse(-1152921504606846976L);
        ChannelManager.noMentionMask = Integer.reverse(-1073741824);
        ChannelManager.fullMask = (-1 >>> 64 | -1 << ~64 + 1) & ~0;
        ChannelManager.seedB = Long.reverse(8173897248689684649L);
        ChannelManager.errorOffset = Integer.reverse(536870912);
        ChannelManager.cooldownDeadline = Long.reverse(8173897248689684649L);
        ChannelManager.intMaskB = (5120 >>> 202 | 5120 << ~202 + 1) & ~0;
        ChannelManager.mentionWindow = Long.reverse(-9119925320413019991L);
        ChannelManager.expiryMask = Long.reverse(-1152921504606846976L);
        ChannelManager.resetCode = (-1 >>> 56 | -1 << ~56 + 1) & ~0;
        ChannelManager.tasksEnabled = (2048 >>> 11 | 2048 << -11) & ~0;
        ChannelManager.scheduleSeconds = Long.reverse(-1152921504606846976L);
        ChannelManager.clearCode = (0 >>> 56 | 0 << ~56 + 1) & ~0;
        ChannelManager.mentionMask = (192 >>> 229 | 192 << ~229 + 1) & ~0;
        ChannelManager.unlimitedMask = (-1 >>> 66 | -1 << -66) & ~0;
        ChannelManager.cooldownWindow = Long.reverse(8173897248689684649L);
        ChannelManager.nullCode = (57344 >>> 109 | 57344 << ~109 + 1) & ~0;
        ChannelManager.stampC = Long.reverse(8173897248689684649L);
        ChannelManager.sizeBitsB = Integer.reverse(268435456);
        ChannelManager.mentionStampB = Long.reverse(-9119925320413019991L);
        ChannelManager.lastMentionTime = Long.reverse(-1152921504606846976L);
        ChannelManager.rowMask = (73728 >>> 13 | 73728 << -13) & ~0;
        ChannelManager.mentionDeadline = Long.reverse(-9119925320413019991L);
        ChannelManager.keyStamp = Long.reverse(-1152921504606846976L);
        ChannelManager.staleValue = Integer.reverse(Integer.MIN_VALUE);
        ChannelManager.enableFlag = (0 >>> 92 | 0 << ~92 + 1) & ~0;
        ChannelManager.endCode = Integer.reverse(Integer.MAX_VALUE);
        ChannelManager.mentionEnabledBits = (536870912 >>> 157 | 536870912 << -157) & ~0;
        ChannelManager.defaultBits = (0 >>> 37 | 0 << -37) & ~0;
        ChannelManager.secondsPerMilli = Double.longBitsToDouble(Long.reverse(192770L));
        ChannelManager.freshCode = (33554432 >>> 25 | 33554432 << ~25 + 1) & ~0;
        ChannelManager.zeroCode = Integer.reverse(0);
        ChannelManager.disableFlag = (524288 >>> 83 | 524288 << ~83 + 1) & ~0;
        ChannelManager.dropFlag = (0 >>> 33 | 0 << ~33 + 1) & ~0;
        ChannelManager.tableLength = Integer.reverse(1342177280);
        ChannelManager.stringTableSize = Integer.reverse(1342177280);
        ChannelManager.sentinelOffset = (0 >>> 27 | 0 << -27) & ~0;
        ChannelManager.minCode = (-16385 >>> 14 | -16385 << -14) & ~0;
        ChannelManager.maxCode = 8388608 >>> 55 | 8388608 << ~55 + 1;
        ChannelManager.rowCap = -1 >>> 90 | -1 << ~90 + 1;
        ChannelManager.decodedStrings = new String[ChannelManager.tableLength];
        ChannelManager.encodedStrings = new String[ChannelManager.stringTableSize];
        initStringTables();
        CLEAR_BITS = ChannelManager.sentinelOffset;
        INFO_BITS = ChannelManager.minCode;
        ERROR_BITS = ChannelManager.maxCode;
        WARN_BITS = ChannelManager.rowCap;
        STATE_CACHE = new ConcurrentHashMap<>();
    }

    private static String stringSite0(int mask, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(0x0);
        if (linked == null) {
            try {
                Object made = CallSiteLinker.site(ChannelManager.bootstrapHandle(), MethodHandles.lookup(), "\u3e80", ChannelManager.stringSiteType());
                linked = CallSiteLinker.keep(0x0, made, null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(0x0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mask, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinker linker = CallSiteLinker.cells.get(0x1);
        if (linker == null) {
            try {
                MethodHandle handle =
                        MethodHandles.lookup().findStatic(ChannelManager.class, "c", ChannelManager.bootstrapType());
                linker = CallSiteLinker.keep(0x1, handle, null);
            } catch (ReflectiveOperationException failure) {
                linker = CallSiteLinker.keep(0x1, null, CallSiteLinker.failure(failure));
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(0x1, null, error);
            }
        }
        return (MethodHandle) linker.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] params = new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, params);
    }

    private static MethodType stringSiteType() {
        Class<?>[] params = new Class<?>[] {Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, params);
    }

    private static String stringSite1(int mask, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(0x2);
        if (linked == null) {
            try {
                Object made = CallSiteLinker.site(ChannelManager.bootstrapHandle(), MethodHandles.lookup(), "\u3e83", ChannelManager.stringSiteType());
                linked = CallSiteLinker.keep(0x2, made, null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(0x2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mask, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String stringSite2(int mask, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(0x3);
        if (linked == null) {
            try {
                Object made = CallSiteLinker.site(ChannelManager.bootstrapHandle(), MethodHandles.lookup(), "\u3e86", ChannelManager.stringSiteType());
                linked = CallSiteLinker.keep(0x3, made, null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(0x3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mask, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String stringSite3(int mask, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(0x4);
        if (linked == null) {
            try {
                Object made = CallSiteLinker.site(ChannelManager.bootstrapHandle(), MethodHandles.lookup(), "\u3e89", ChannelManager.stringSiteType());
                linked = CallSiteLinker.keep(0x4, made, null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(0x4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mask, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String stringSite4(int mask, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(0x5);
        if (linked == null) {
            try {
                Object made = CallSiteLinker.site(ChannelManager.bootstrapHandle(), MethodHandles.lookup(), "\u3e86", ChannelManager.stringSiteType());
                linked = CallSiteLinker.keep(0x5, made, null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(0x5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mask, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String stringSite5(int mask, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(0x6);
        if (linked == null) {
            try {
                Object made = CallSiteLinker.site(ChannelManager.bootstrapHandle(), MethodHandles.lookup(), "\u3e83", ChannelManager.stringSiteType());
                linked = CallSiteLinker.keep(0x6, made, null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(0x6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mask, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String stringSite6(int mask, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(0x7);
        if (linked == null) {
            try {
                Object made = CallSiteLinker.site(ChannelManager.bootstrapHandle(), MethodHandles.lookup(), "\u3e80", ChannelManager.stringSiteType());
                linked = CallSiteLinker.keep(0x7, made, null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(0x7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mask, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String stringSite7(int mask, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(0x8);
        if (linked == null) {
            try {
                Object made = CallSiteLinker.site(ChannelManager.bootstrapHandle(), MethodHandles.lookup(), "\u3e89", ChannelManager.stringSiteType());
                linked = CallSiteLinker.keep(0x8, made, null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(0x8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mask, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String stringSite8(int mask, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(0x9);
        if (linked == null) {
            try {
                Object made = CallSiteLinker.site(ChannelManager.bootstrapHandle(), MethodHandles.lookup(), "\u3e80", ChannelManager.stringSiteType());
                linked = CallSiteLinker.keep(0x9, made, null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(0x9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mask, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String stringSite9(int mask, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(0xa);
        if (linked == null) {
            try {
                Object made = CallSiteLinker.site(ChannelManager.bootstrapHandle(), MethodHandles.lookup(), "\u3e83", ChannelManager.stringSiteType());
                linked = CallSiteLinker.keep(0xa, made, null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.keep(0xa, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(mask, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static final class CallSiteLinker {
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(11);
        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinker keep(int cell, Object value, LinkageError error) {
            CallSiteLinker.cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
            return CallSiteLinker.cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals((arguments[0x2]))) {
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
                if (bootstrap.type().parameterCount() < 0x2 || bootstrap.type().parameterType(0x0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[0x2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            LinkageError m = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                m = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                m = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                m = new NoSuchFieldError(cause.getMessage());
            }
            m.initCause((cause.getCause() == null ? cause : cause.getCause()));
            return m;
        }

        static <T extends Throwable> RuntimeException pass(Throwable x) throws T {
            throw (T) x;
        }
    }

}
