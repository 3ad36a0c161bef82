package com.prisarel.chat;

import com.prisarel.chat.api.util.map.MessagePieceMap;
import com.prisarel.chat.channel.Channel;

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
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

import org.bukkit.entity.Player;

public class ChatToggles {
    private static int exemptEntryIndex;
    private static String[] decryptedStrings;
    private static long cipherSeed;
    private static long uncountedEntryKey;
    private static int addedPrefixIndex;
    public static final ChatToggles instance;
    private static int subscribedMessageMask;
    private static int rejectFlag;
    private static long addedSuffixXor;
    private static long unsubscribedMessageKey;
    private static String[] encryptedStrings;
    private static long addedPrefixKey;
    private static long subscriptionEntryKey;
    private static int unsubscribedMessageMask;
    private static final Map<RemoteChatPeer, Set<String>> playerChannels;
    private static int decryptedCount;
    private static long permissionSuffixXor;
    private static int removeResult;
    private static int encryptedCount;
    private static long channelKey;
    private static int unsubscribedMessageIndex;
    private static long removedPrefixXor;
    private static int sendFlag;
    private static int removedPrefixIndex;
    private static int defaultKey = (0 >>> 157 | 0 << -157) & ~0;
    private static long addedSuffixKey;
    private static int addedSuffixIndex;
    private static int bulkFlag;
    private static int primaryEntryIndex;
    private static long uncountedEntryXor;
    private static long subscriptionCheckKey;
    private static int failFlag;
    private static int denyFlag;
    private static long permissionSuffixKey;
    private static int uncountedEntryIndex;
    private static int firstIndex;
    private static int defaultEntryIndex;
    private static long removedSuffixKey;
    private static int defaultEntryMask;
    private static int defaultAllow;
    private static long defaultEntryKey;
    private static int subscriptionEntryIndex;
    private static long countedEntryKey;
    private static long exemptEntryKey;
    private static long seedD;
    private static int subscribedMessageIndex;
    private static int removedSuffixIndex;
    private static long subscribedMessageKey;
    private static long primaryEntryKey;
    private static long removedPrefixKey;
    private static long countedEntryXor;
    private static int permissionSuffixIndex;
    private static long primaryEntryXor;
    private static int subscriptionCheckIndex;
    private static int allowFlag;
    private static int countedEntryIndex;
    private static int exemptEntryMask;
    @SuppressWarnings("unchecked")
    private final Set<String>[] scopedSets = new Set[ToggleScope.values().length];
    private static int recipientThreshold;

    static {
        channelKey = Long.reverse(-5139649274205115140L);
        seedD = Long.reverse(432345564227567616L);
        defaultAllow = 64 >>> 6 | 64 << -6;
        failFlag = Integer.reverse(0);
        denyFlag = Integer.reverse(Integer.MIN_VALUE);
        removeResult = (0 >>> 214 | 0 << -214) & ~0;
        removedPrefixIndex = (1048576 >>> 116 | 1048576 << -116) & ~0;
        removedPrefixKey = Long.reverse(-5139649274205115140L);
        removedPrefixXor = Long.reverse(432345564227567616L);
        removedSuffixIndex = Integer.reverse(1073741824);
        removedSuffixKey = Long.reverse(-4707303709977547524L);
        addedPrefixIndex = (25165824 >>> 247 | 25165824 << -247) & ~0;
        addedPrefixKey = Long.reverse(-4707303709977547524L);
        addedSuffixIndex = (2097152 >>> 19 | 2097152 << -19) & ~0;
        addedSuffixKey = Long.reverse(-5139649274205115140L);
        addedSuffixXor = Long.reverse(432345564227567616L);
        subscriptionCheckIndex = Integer.reverse(-1610612736);
        subscriptionCheckKey = Long.reverse(-4707303709977547524L);
        unsubscribedMessageIndex = Integer.reverse(1610612736);
        unsubscribedMessageMask = Integer.reverse(-1);
        unsubscribedMessageKey = Long.reverse(-4707303709977547524L);
        subscriptionEntryIndex = Integer.reverse(-536870912);
        subscriptionEntryKey = Long.reverse(-4707303709977547524L);
        subscribedMessageIndex = Integer.reverse(268435456);
        subscribedMessageMask = Integer.reverse(-1);
        subscribedMessageKey = Long.reverse(-4707303709977547524L);
        bulkFlag = 0 >>> 55 | 0 << ~55 + 1;
        rejectFlag = Integer.reverse(0);
        allowFlag = 0 >>> 135 | 0 << -135;
        primaryEntryIndex = Integer.reverse(-1879048192);
        primaryEntryKey = Long.reverse(-5139649274205115140L);
        primaryEntryXor = Long.reverse(432345564227567616L);
        recipientThreshold = Integer.reverse(1073741824);
        countedEntryIndex = Integer.reverse(1342177280);
        countedEntryKey = Long.reverse(-5139649274205115140L);
        countedEntryXor = Long.reverse(432345564227567616L);
        uncountedEntryIndex = Integer.reverse(-805306368);
        uncountedEntryKey = Long.reverse(-5139649274205115140L);
        uncountedEntryXor = Long.reverse(432345564227567616L);
        exemptEntryIndex = Integer.reverse(805306368);
        exemptEntryMask = Integer.reverse(-1);
        exemptEntryKey = Long.reverse(-4707303709977547524L);
        permissionSuffixIndex = (1703936 >>> 177 | 1703936 << -177) & ~0;
        permissionSuffixKey = Long.reverse(-5139649274205115140L);
        permissionSuffixXor = Long.reverse(432345564227567616L);
        sendFlag = 0 >>> 237 | 0 << -237;
        defaultEntryIndex = 57344 >>> 12 | 57344 << -12;
        defaultEntryMask = (-1 >>> 42 | -1 << ~42 + 1) & ~0;
        defaultEntryKey = Long.reverse(-4707303709977547524L);
        firstIndex = Integer.reverse(0);
        decryptedCount = Integer.reverse(-268435456);
        encryptedCount = -536870911 >>> 189 | -536870911 << -189;
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        initEncryptedStrings();
        instance = new ChatToggles();
        playerChannels = new ConcurrentHashMap<>();
    }

    @Generated
    private ChatToggles() {
        ToggleScope[] modes = ToggleScope.values();
        int length = modes.length;
        for (int index = firstIndex; index < length; index++) {
            ToggleScope mode = modes[index];
            scopedSets[mode.ordinal()] = ConcurrentHashMap.newKeySet();
        }
    }

    public static void registerPlayer(RemoteChatPeer RemoteChatPeer) {
        if (ChatSettings.config.isEnabled() && !playerChannels.containsKey(RemoteChatPeer)) {
            Set<String> channels = new HashSet<>();
            channels.add(decodeString4(defaultEntryIndex & defaultEntryMask, defaultEntryKey));
            playerChannels.put(RemoteChatPeer, channels);
        }
    }

    public static void clearPlayer(RemoteChatPeer RemoteChatPeer) {
        playerChannels.remove(RemoteChatPeer);
    }

    public static void toggleChannel(RemoteChatPeer RemoteChatPeer, String channelId) {
        Set<String> channels = playerChannels.computeIfAbsent(RemoteChatPeer, k -> new HashSet<>());
        if (channels.remove(channelId)) {
            if (channels.isEmpty()) {
                playerChannels.remove(RemoteChatPeer);
            }
            RemoteChatPeer.sendMessage(decodeString5(removedPrefixIndex, removedPrefixKey ^ removedPrefixXor) + channelId + decodeString6(removedSuffixIndex, removedSuffixKey));
        } else {
            channels.add(channelId);
            RemoteChatPeer.sendMessage(decodeString7(addedPrefixIndex, ChatToggles.addedPrefixKey) + channelId + decodeString8(addedSuffixIndex, addedSuffixKey ^ addedSuffixXor));
        }
    }

    public static void toggleSubscription(RemoteChatPeer RemoteChatPeer) {
        Set<String> channels = playerChannels.get(RemoteChatPeer);
        if (channels != null && channels.contains(decodeString0(subscriptionCheckIndex, subscriptionCheckKey))) {
            playerChannels.remove(RemoteChatPeer);
            RemoteChatPeer.sendMessage(decodeString1(unsubscribedMessageIndex & unsubscribedMessageMask, unsubscribedMessageKey));
        } else {
            if (channels == null) {
                channels = new HashSet<>();
                playerChannels.put(RemoteChatPeer, channels);
            } else if (!channels.isEmpty()) {
                channels.clear();
            }
            channels.add(decodeString2(subscriptionEntryIndex, subscriptionEntryKey));
            RemoteChatPeer.sendMessage(decodeString3(subscribedMessageIndex & subscribedMessageMask, subscribedMessageKey));
        }
    }

    public static void broadcastComponents(nChat chat, String channelId, String format, Set<RemoteChatPeer> recipients, MessagePieceMap adventure) {
        if (playerChannels.isEmpty()) {
            return;
        }
        AuthChecker checker = chat.getExecutor().getAuthChecker();
        Object[] components = null;
        for (Map.Entry<RemoteChatPeer, Set<String>> entry : playerChannels.entrySet()) {
            RemoteChatPeer recipient = entry.getKey();
            if (recipients.contains(recipient)) {
                continue;
            }
            Set<String> channels = entry.getValue();
            if (channels == null) {
                clearPlayer(recipient);
                continue;
            }
            if (recipient.isOnline()) {
                if (checker != null && !checker.isAuthenticated2(recipient.getName())) {
                    continue;
                }
                String channelKey = decodeString10(primaryEntryIndex, primaryEntryKey ^ primaryEntryXor);
                if (!channels.contains(channelKey)) {
                    channelKey = recipients.size() == recipientThreshold ? decodeString11(countedEntryIndex, countedEntryKey ^ countedEntryXor) : decodeString12(uncountedEntryIndex, uncountedEntryKey ^ uncountedEntryXor);
                    if (!channels.contains(channelKey)) {
                        channelKey = channelId.toLowerCase();
                        if (!channels.contains(channelKey)) {
                            continue;
                        }
                    }
                }
                if (channelKey.equals(decodeString13(exemptEntryIndex & exemptEntryMask, exemptEntryKey)) || recipient.hasPermission(format + decodeString14(permissionSuffixIndex, permissionSuffixKey ^ permissionSuffixXor))) {
                    if (components == null) {
                        components = ComponentConverter.toNativeComponents(adventure);
                    }
                    ComponentSender.sendComponents((Player) recipient.supply(), components, sendFlag != 0);
                } else {
                    channels.remove(channelKey);
                    if (channels.isEmpty()) {
                        clearPlayer(recipient);
                    }
                }
            } else {
                clearPlayer(recipient);
            }
        }
    }

    public static boolean canReceive(nChat chat, RemoteChatPeer recipient, String sender) {
        Set<String> channels = playerChannels.get(recipient);
        if (channels == null) {
            return bulkFlag != 0;
        }
        if (!recipient.isOnline()) {
            return rejectFlag != 0;
        }
        AuthChecker checker = chat.getExecutor().getAuthChecker();
        if (checker != null && !checker.isAuthenticated2(recipient.getName())) {
            return allowFlag != 0;
        }
        return channels.contains(sender);
    }

    public boolean addScoped(ToggleScope mode, String target) {
        return scopedSets[mode.ordinal()].add(target);
    }

    public boolean removeScoped(ToggleScope mode, String target) {
        return scopedSets[mode.ordinal()].remove(target);
    }

    public boolean containsScoped(ToggleScope mode, String target) {
        return scopedSets[mode.ordinal()].contains(target);
    }

    public boolean isChannelAllowed(Channel channel) {
        return !containsScoped(ToggleScope.CHANNEL, decodeString9(defaultKey, channelKey ^ seedD))
                && !containsScoped(ToggleScope.CHANNEL, channel.getName().toLowerCase())
                ? (failFlag & 1) != 0
                : (defaultAllow & 1) != 0;
    }

    public boolean updateScoped(ToggleScope mode, String target) {
        if (addScoped(mode, target)) {
            return denyFlag != 0;
        } else {
            removeScoped(mode, target);
            return removeResult != 0;
        }
    }

    // Fills the table of encoded strings that a(int, long) decrypts on demand.
    private static void initEncryptedStrings() {
        try {
            cipherSeed = 4555135021227324701L;
            long key = cipherSeed ^ 0xb534c16c8f11808aL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int rounds = 1;
            for (int round = 0; round < rounds; round++) {
                switch (round) {
                    case 0:
                        encryptedStrings[0] = StringDecoder16Helper.resolve("", (byte) 99, 69);
                        encryptedStrings[1] = StringPool.resolve("", (byte) 99, 69);
                        encryptedStrings[2] = StringStore.unmask("", (byte) 99, 67);
                        encryptedStrings[3] = StringVault.unscramble("", (byte) 99, 68);
                        encryptedStrings[4] = StringVault.resolve("", (byte) 99, 69);
                        encryptedStrings[5] = StringStore.reveal("", (byte) 99, 70);
                        encryptedStrings[6] = StringCache.decrypt("", (byte) 99, 66);
                        encryptedStrings[7] = StringBank.unscramble("", (byte) 99, 68);
                        encryptedStrings[8] = StringHolder.unscramble("", (byte) 99, 68);
                        encryptedStrings[9] = StringTableHelper.unmask("", (byte) 99, 67);
                        encryptedStrings[10] = ServerStrings.decrypt("", (byte) 99, 66);
                        encryptedStrings[11] = StringTableHelper.reveal("", (byte) 99, 70);
                        encryptedStrings[12] = StringArchive.reveal("", (byte) 99, 70);
                        encryptedStrings[13] = StringTableHelper.decode("", (byte) 99, 65);
                        encryptedStrings[14] = ServerStrings.unmask("", (byte) 99, 67);
                        break;
                    case 1:
                        encryptedStrings[0] = StringHolder.unmask("", (byte) 99, 67);
                        encryptedStrings[1] = FriendStrings.reveal("", (byte) 99, 70);
                        encryptedStrings[2] = StringSupply.decrypt("", (byte) 99, 66);
                        encryptedStrings[3] = FriendStrings.reveal("", (byte) 99, 70);
                        encryptedStrings[4] = FriendStrings.unscramble("", (byte) 99, 68);
                        encryptedStrings[5] = StringSupply.reveal("", (byte) 99, 70);
                        encryptedStrings[6] = StringHolder.decrypt("", (byte) 99, 66);
                        encryptedStrings[7] = StringReserve.decrypt("", (byte) 99, 66);
                        encryptedStrings[8] = FriendStrings.unscramble("", (byte) 99, 68);
                        encryptedStrings[9] = StringStash.unmask("", (byte) 99, 67);
                        encryptedStrings[10] = StringReserve.reveal("", (byte) 99, 70);
                        encryptedStrings[11] = StringBank.reveal("", (byte) 99, 70);
                        encryptedStrings[12] = FriendStrings.resolve("", (byte) 99, 69);
                        encryptedStrings[13] = StringKeeper.resolve("", (byte) 99, 69);
                        encryptedStrings[14] = StringPool.unmask("", (byte) 99, 67);
                        break;
                    case 2:
                        encryptedStrings[0] = StringStash.reveal("", (byte) 99, 70);
                        break;
                    case 4:
                        encryptedStrings[0] = StringDecoder16Helper.resolve("", (byte) 99, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String methodName, MethodType methodType) {
        try {
            return new MutableCallSite(lookup.findStatic(ChatToggles.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoder16Helper.decrypt("", (byte) 59, 66),
                            ChatToggles.class.getClassLoader()))
                    .asType(methodType));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderM.decode("", (byte) 59, 65) + methodName + FriendStrings.resolve("", (byte) 59, 69) + methodType.toString(), e);
        }
    }

    private static String decodeString0(int index, long key) {
        Linkage$ linked = Linkage$.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage$.keep(0, Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage$ linked = Linkage$.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage$.keep(1,
                        MethodHandles.lookup().findStatic(ChatToggles.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage$.keep(1, null, Linkage$.failure(error));
            } catch (LinkageError error) {
                linked = Linkage$.keep(1, null, error);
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

    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    // Decrypts the encoded string at the given index once and caches the result.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
        InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long derivedKey = key ^ 0x60L ^ 0xb534c16c8f11808aL;
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ServerStrings.resolve("", (byte) 123, 69));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (derivedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (derivedKey << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    private static String decodeString2(int index, long key) {
        Linkage$ linked = Linkage$.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage$.keep(3, Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String decodeString3(int index, long key) {
        Linkage$ linked = Linkage$.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage$.keep(4, Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String decodeString1(int index, long key) {
        Linkage$ linked = Linkage$.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage$.keep(2, Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String decodeString4(int index, long key) {
        Linkage$ linked = Linkage$.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage$.keep(5, Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String decodeString5(int index, long key) {
        Linkage$ linked = Linkage$.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage$.keep(6, Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String decodeString6(int index, long key) {
        Linkage$ linked = Linkage$.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage$.keep(7, Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String decodeString7(int index, long key) {
        Linkage$ linked = Linkage$.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage$.keep(8, Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String decodeString8(int index, long key) {
        Linkage$ linked = Linkage$.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage$.keep(9, Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String decodeString9(int index, long key) {
        Linkage$ linked = Linkage$.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage$.keep(10, Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String decodeString10(int index, long key) {
        Linkage$ linked = Linkage$.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage$.keep(11, Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String decodeString11(int index, long key) {
        Linkage$ linked = Linkage$.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage$.keep(12, Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String decodeString12(int index, long key) {
        Linkage$ linked = Linkage$.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage$.keep(13, Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String decodeString13(int index, long key) {
        Linkage$ linked = Linkage$.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage$.keep(14, Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    private static String decodeString14(int index, long key) {
        Linkage$ linked = Linkage$.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage$.keep(15, Linkage$.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage$.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage$.pass(thrown);
        }
    }

    // Lazily linked call sites, cached per slot together with any linkage failure.
    private static final class Linkage$ {
        static final AtomicReferenceArray<Linkage$> cells = new AtomicReferenceArray<>(16);
        final Object value;
        final LinkageError error;

        Linkage$(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage$ keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage$(value, error));
            return cells.get(cell);
        }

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
