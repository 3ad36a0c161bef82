package com.prisarel.chat;

import com.prisarel.chat.api.util.MessagePiece;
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

import org.bukkit.entity.Player;

public class ChannelSender {

    private final Set<String>[] scopeSets;
    public static final ChannelSender instance;
    private static final Map<ChatConnection, Set<String>> subscriptions;
    private static String[] decodedCache;
    private static String[] encodedStrings;
    private static int encodedCount;
    private static int decodedCount;
    private static long stringSeed;
    private static int startIndex;
    private static int sizeLimit;
    private static int componentFlag;
    private static int missingSetResult;
    private static int nullSetFlag;
    private static int filteredFlag;
    private static int handledFlag;
    private static int unhandledFlag;
    private static int hiddenFlag;
    private static int visibleFlag;
    private static int wildcardIndex = Integer.reverse(0);
    private static long wildcardSeed;
    private static int removedPrefixIndex;
    private static int removedPrefixMask;
    private static long removedPrefixSeed;
    private static int removedSuffixIndex;
    private static int removedSuffixMask;
    private static long removedSuffixSeed;
    private static int addedPrefixIndex;
    private static long addedPrefixSeed;
    private static long addedPrefixSeedMask;
    private static int addedSuffixIndex;
    private static long addedSuffixSeed;
    private static int toggleScopeIndex;
    private static int toggleScopeMask;
    private static long toggleScopeSeed;
    private static int disabledMessageIndex;
    private static long disabledMessageSeed;
    private static long disabledMessageSeedMask;
    private static int enabledScopeIndex;
    private static long enabledScopeSeed;
    private static long enabledScopeSeedMask;
    private static int enabledMessageIndex;
    private static int enabledMessageMask;
    private static long enabledMessageSeed;
    private static int allScopeIndex;
    private static int allScopeMask;
    private static long allScopeSeed;
    private static int pairScopeIndex;
    private static long pairScopeSeed;
    private static long pairScopeSeedMask;
    private static int groupScopeIndex;
    private static long groupScopeSeed;
    private static long groupScopeSeedMask;
    private static int bypassScopeIndex;
    private static int bypassScopeMask;
    private static long bypassScopeSeed;
    private static int permissionSuffixIndex;
    private static long permissionSuffixSeed;
    private static long permissionSuffixSeedMask;
    private static int defaultScopeIndex;
    private static long defaultScopeSeed;
    private static long defaultScopeSeedMask;

    static {
        wildcardSeed = Long.reverse(-2254756455352227166L);
        hiddenFlag = Integer.reverse(Integer.MIN_VALUE);
        visibleFlag = Integer.reverse(0);
        handledFlag = Integer.reverse(Integer.MIN_VALUE);
        unhandledFlag = 0 >>> 216 | 0 << -216;
        removedPrefixIndex = Integer.reverse(Integer.MIN_VALUE);
        removedPrefixMask = (-1 >>> 9 | -1 << ~9 + 1) & ~0;
        removedPrefixSeed = Long.reverse(-2254756455352227166L);
        removedSuffixIndex = Integer.reverse(1073741824);
        removedSuffixMask = -1 >>> 34 | -1 << -34;
        removedSuffixSeed = Long.reverse(-2254756455352227166L);
        addedPrefixIndex = 24 >>> 67 | 24 << -67;
        addedPrefixSeed = Long.reverse(8842113026488674978L);
        addedPrefixSeedMask = Long.reverse(-7349874591868649472L);
        addedSuffixIndex = Integer.reverse(536870912);
        addedSuffixSeed = Long.reverse(-2254756455352227166L);
        toggleScopeIndex = 327680 >>> 176 | 327680 << -176;
        toggleScopeMask = (-1 >>> 199 | -1 << -199) & ~0;
        toggleScopeSeed = Long.reverse(-2254756455352227166L);
        disabledMessageIndex = (1536 >>> 200 | 1536 << ~200 + 1) & ~0;
        disabledMessageSeed = Long.reverse(8842113026488674978L);
        disabledMessageSeedMask = Long.reverse(-7349874591868649472L);
        enabledScopeIndex = 224 >>> 197 | 224 << -197;
        enabledScopeSeed = Long.reverse(8842113026488674978L);
        enabledScopeSeedMask = Long.reverse(-7349874591868649472L);
        enabledMessageIndex = Integer.reverse(268435456);
        enabledMessageMask = (-1 >>> 166 | -1 << ~166 + 1) & ~0;
        enabledMessageSeed = Long.reverse(-2254756455352227166L);
        missingSetResult = Integer.reverse(0);
        nullSetFlag = Integer.reverse(0);
        filteredFlag = Integer.reverse(0);
        allScopeIndex = 1207959552 >>> 91 | 1207959552 << -91;
        allScopeMask = (-1 >>> 233 | -1 << ~233 + 1) & ~0;
        allScopeSeed = Long.reverse(-2254756455352227166L);
        sizeLimit = (536870912 >>> 220 | 536870912 << ~220 + 1) & ~0;
        pairScopeIndex = 160 >>> 68 | 160 << -68;
        pairScopeSeed = Long.reverse(8842113026488674978L);
        pairScopeSeedMask = Long.reverse(-7349874591868649472L);
        groupScopeIndex = Integer.reverse(-805306368);
        groupScopeSeed = Long.reverse(8842113026488674978L);
        groupScopeSeedMask = Long.reverse(-7349874591868649472L);
        bypassScopeIndex = Integer.reverse(805306368);
        bypassScopeMask = -1 >>> 216 | -1 << ~216 + 1;
        bypassScopeSeed = Long.reverse(-2254756455352227166L);
        permissionSuffixIndex = 1073741827 >>> 190 | 1073741827 << ~190 + 1;
        permissionSuffixSeed = Long.reverse(8842113026488674978L);
        permissionSuffixSeedMask = Long.reverse(-7349874591868649472L);
        componentFlag = Integer.reverse(0);
        defaultScopeIndex = 57344 >>> 44 | 57344 << -44;
        defaultScopeSeed = Long.reverse(8842113026488674978L);
        defaultScopeSeedMask = Long.reverse(-7349874591868649472L);
        startIndex = (0 >>> 112 | 0 << -112) & ~0;
        encodedCount = Integer.reverse(-268435456);
        decodedCount = Integer.reverse(-268435456);
        decodedCache = new String[encodedCount];
        encodedStrings = new String[decodedCount];
        initStrings();
        instance = new ChannelSender();
        subscriptions = new ConcurrentHashMap<>();
    }

    // Found by name from the call-site bootstrap, so it must stay "a".
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException,
            InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long key = seed ^ 0x59L ^ 0x97d94581bf7078ebL;
        if (decodedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(CipherStringsHelper.unmask("", (byte) 34, 65));
            }
            byte[] iv = new byte[8];
            iv[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) iv[i] = (byte) (int) (key << i * 8 >>> 56);
            cipher.init(Cipher.DECRYPT_MODE,
                    keyFactory.generateSecret(new DESKeySpec(iv)),
                    new IvParameterSpec(new byte[8]));
            decodedCache[index] = new String(cipher.doFinal(
                    Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedCache[index];
    }

    public static void toggleChannel(ChatConnection player, String channelName) {
        Set<String> set = subscriptions.computeIfAbsent(player, k -> new HashSet<>());
        if (set.remove(channelName)) {
            if (set.isEmpty()) {
                subscriptions.remove(player);
            }
            player.sendMessage(decodeSite0(removedPrefixIndex & removedPrefixMask, removedPrefixSeed) + channelName
                    + decodeSite1(removedSuffixIndex & removedSuffixMask, removedSuffixSeed));
        } else {
            set.add(channelName);
            player.sendMessage(decodeSite2(addedPrefixIndex, addedPrefixSeed ^ addedPrefixSeedMask) + channelName
                    + decodeSite3(addedSuffixIndex, addedSuffixSeed));
        }
    }

    public static void broadcast(
            nChat plugin,
            String sender,
            String senderDisplay,
            Set<ChatConnection> receivers,
            MessagePiece[] pieces) {
        if (subscriptions.isEmpty()) {
            return;
        }
        ChannelFilter filter = plugin.getBungeeManager().getFilter();
        Object[] nativePieces = null;
        for (Map.Entry<ChatConnection, Set<String>> entry : subscriptions.entrySet()) {
            ChatConnection connection = entry.getKey();
            if (receivers.contains(connection)) continue;
            Set<String> subscribed = entry.getValue();
            if (subscribed == null) {
                unsubscribe(connection);
                continue;
            }
            if (!connection.isOnline()) {
                unsubscribe(connection);
                continue;
            }
            if (filter != null && !filter.containsPlayer(connection.getName())) {
                continue;
            }
            String scopeName = decodeSite4(allScopeIndex & allScopeMask, allScopeSeed);
            if (!subscribed.contains(scopeName)) {
                scopeName = (receivers.size() == sizeLimit)
                        ? decodeSite5(pairScopeIndex, pairScopeSeed ^ pairScopeSeedMask)
                        : decodeSite6(groupScopeIndex, groupScopeSeed ^ groupScopeSeedMask);
                if (!subscribed.contains(scopeName)) {
                    scopeName = sender.toLowerCase();
                    if (!subscribed.contains(scopeName)) continue;
                }
            }
            if (!scopeName.equals(decodeSite7(bypassScopeIndex & bypassScopeMask, bypassScopeSeed)) &&
                    !connection.hasPermission(senderDisplay
                            + decodeSite8(permissionSuffixIndex, permissionSuffixSeed ^ permissionSuffixSeedMask))) {
                subscribed.remove(scopeName);
                if (subscribed.isEmpty()) {
                    unsubscribe(connection);
                }
                continue;
            }
            if (nativePieces == null) {
                nativePieces = ChatMessagePiece.toNativeComponents(pieces);
            }
            Player playerObj = (Player) connection.unwrap();
            ComponentSender.sendComponents(playerObj, nativePieces, componentFlag != 0);
        }
    }

    public static boolean isSubscribed(nChat sim, ChatConnection connection, String channelName) {
        Set<String> set = subscriptions.get(connection);
        if (set == null) return missingSetResult != 0;
        if (!connection.isOnline()) return nullSetFlag != 0;
        ChannelFilter filter = sim.getBungeeManager().getFilter();
        if (filter != null && !filter.containsPlayer(connection.getName())) {
            return filteredFlag != 0;
        }
        return set.contains(channelName);
    }

    public static void unsubscribe(ChatConnection player) {
        subscriptions.remove(player);
    }

    public static void subscribe(ChatConnection player) {
        if (ChatConfig.spyOnJoin.asBoolean() && !subscriptions.containsKey(player)) {
            Set<String> set = new HashSet<>();
            set.add(decodeSite9(defaultScopeIndex, defaultScopeSeed ^ defaultScopeSeedMask));
            subscriptions.put(player, set);
        }
    }

    public static void toggleSubscription(ChatConnection player) {
        Set<String> set = subscriptions.get(player);
        if (set != null && set.contains(decodeSite11(toggleScopeIndex & toggleScopeMask, toggleScopeSeed))) {
            subscriptions.remove(player);
            player.sendMessage(decodeSite12(disabledMessageIndex, disabledMessageSeed ^ disabledMessageSeedMask));
        } else {
            if (set == null) {
                set = new HashSet<>();
                subscriptions.put(player, set);
            } else if (!set.isEmpty()) {
                set.clear();
            }
            set.add(decodeSite13(enabledScopeIndex, enabledScopeSeed ^ enabledScopeSeedMask));
            player.sendMessage(decodeSite14(enabledMessageIndex & enabledMessageMask, enabledMessageSeed));
        }
    }

    public boolean handleScope(ChannelScope channelScope, String channelName) {
        if (this.addScope(channelScope, channelName)) {
            return handledFlag != 0;
        }
        this.removeScope(channelScope, channelName);
        return unhandledFlag != 0;
    }

    public boolean containsScope(ChannelScope channelScope, String channelName) {
        return this.scopeSets[channelScope.ordinal()].contains(channelName);
    }

    public boolean addScope(ChannelScope channelScope, String channelName) {
        return this.scopeSets[channelScope.ordinal()].add(channelName);
    }

    public boolean isChannelHidden(Channel channel) {
        return this.containsScope(ChannelScope.HIDDEN, decodeSite10(wildcardIndex, wildcardSeed)) ||
                this.containsScope(ChannelScope.HIDDEN, channel.getName().toLowerCase()) ? (hiddenFlag & 1) != 0
                : (visibleFlag & 1) != 0;
    }

    public boolean removeScope(ChannelScope channelScope, String channelName) {
        return this.scopeSets[channelScope.ordinal()].remove(channelName);
    }

    private ChannelSender() {
        this.scopeSets = new Set[ChannelScope.values().length];
        ChannelScope[] values = ChannelScope.values();
        int length = values.length;
        for (int i = startIndex; i < length; ++i) {
            ChannelScope channelScope = values[i];
            this.scopeSets[channelScope.ordinal()] = ConcurrentHashMap.newKeySet();
        }
    }

    private static void initStrings() {
        try {
            stringSeed = 4995738750521617758L;
            long key = stringSeed ^ 0x97d94581bf7078ebL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] iv = new byte[8];
            iv[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                iv[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE,
                    keyFactory.generateSecret(new DESKeySpec(iv)),
                    new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int index = 0; index < count; index++) {
                switch (index) {
                    case 0:
                        encodedStrings[0] = XorStringDecoder.unpack("", (byte) 66, 69);
                        encodedStrings[1] = StringDecoder13Helper.unscramble("", (byte) 66, 66);
                        encodedStrings[2] = StringDecoderThirteen.unmask("", (byte) 66, 65);
                        encodedStrings[3] = ByteStringDecoderB.unmask("", (byte) 66, 65);
                        encodedStrings[4] = StringDecoder22.unmask("", (byte) 66, 65);
                        encodedStrings[5] = ByteStringDecoderE.unrotate("", (byte) 66, 70);
                        encodedStrings[6] = ChatCommands.unshift("", (byte) 66, 67);
                        encodedStrings[7] = ChatCommands.unxor("", (byte) 66, 68);
                        encodedStrings[8] = StringDecoder4Helper.unxor("", (byte) 66, 68);
                        encodedStrings[9] = Base64Decoder.unpack("", (byte) 66, 69);
                        encodedStrings[10] = StringDecoderH.unrotate("", (byte) 66, 70);
                        encodedStrings[11] = StringDecoderE3.unxor("", (byte) 66, 68);
                        encodedStrings[12] = ByteStringDecoder.unmask("", (byte) 66, 65);
                        encodedStrings[13] = StringDecoder22.unxor("", (byte) 66, 68);
                        encodedStrings[14] = ByteStringDecoderA.unshift("", (byte) 66, 67);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoderEHelper.unmask("", (byte) 66, 65);
                        encodedStrings[1] = StringDecoder10Helper3.unscramble("", (byte) 66, 66);
                        encodedStrings[2] = ChatCommands.unxor("", (byte) 66, 68);
                        encodedStrings[3] = ChatStringDecoderH.unpack("", (byte) 66, 69);
                        encodedStrings[4] = StringDecoderC.unshift("", (byte) 66, 67);
                        encodedStrings[5] = StringDecoderA.unmask("", (byte) 66, 65);
                        encodedStrings[6] = XorStringDecoder.unshift("", (byte) 66, 67);
                        encodedStrings[7] = StringDecoderA.unrotate("", (byte) 66, 70);
                        encodedStrings[8] = StringDecoderC.unxor("", (byte) 66, 68);
                        encodedStrings[9] = ChatStringsC.unshift("", (byte) 66, 67);
                        encodedStrings[10] = XorStringDecoder.unrotate("", (byte) 66, 70);
                        encodedStrings[11] = StringDecoderH.unscramble("", (byte) 66, 66);
                        encodedStrings[12] = StringDecoderA.unxor("", (byte) 66, 68);
                        encodedStrings[13] = ChatMotd.unscramble("", (byte) 66, 66);
                        encodedStrings[14] = StringTableJ.unmask("", (byte) 66, 65);
                        break;
                    case 2:
                        encodedStrings[0] = StringTableJ.unscramble("", (byte) 66, 66);
                        break;
                    case 4:
                        encodedStrings[0] = ChatMotd.unxor("", (byte) 66, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    private static String decodeSite0(int value, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try { linked = CallSiteCache.keep(0, CallSiteCache.site(ChannelSender.bootstrapHandle(), MethodHandles.lookup(), "", ChannelSender.decodeType()), null); }
            catch (LinkageError e) { linked = CallSiteCache.keep(0, null, e); }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        }
        catch (Throwable t) { throw CallSiteCache.pass(t); }
    }

    private static String decodeSite1(int value, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try { linked = CallSiteCache.keep(2, CallSiteCache.site(ChannelSender.bootstrapHandle(), MethodHandles.lookup(), "", ChannelSender.decodeType()), null); }
            catch (LinkageError e) { linked = CallSiteCache.keep(2, null, e); }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        }
        catch (Throwable t) { throw CallSiteCache.pass(t); }
    }

    private static String decodeSite2(int value, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try { linked = CallSiteCache.keep(3, CallSiteCache.site(ChannelSender.bootstrapHandle(), MethodHandles.lookup(), "", ChannelSender.decodeType()), null); }
            catch (LinkageError e) { linked = CallSiteCache.keep(3, null, e); }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        }
        catch (Throwable t) { throw CallSiteCache.pass(t); }
    }

    private static String decodeSite3(int value, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try { linked = CallSiteCache.keep(4, CallSiteCache.site(ChannelSender.bootstrapHandle(), MethodHandles.lookup(), "", ChannelSender.decodeType()), null); }
            catch (LinkageError e) { linked = CallSiteCache.keep(4, null, e); }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        }
        catch (Throwable t) { throw CallSiteCache.pass(t); }
    }

    private static String decodeSite4(int value, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try { linked = CallSiteCache.keep(5, CallSiteCache.site(ChannelSender.bootstrapHandle(), MethodHandles.lookup(), "", ChannelSender.decodeType()), null); }
            catch (LinkageError e) { linked = CallSiteCache.keep(5, null, e); }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        }
        catch (Throwable t) { throw CallSiteCache.pass(t); }
    }

    private static String decodeSite5(int value, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try { linked = CallSiteCache.keep(6, CallSiteCache.site(ChannelSender.bootstrapHandle(), MethodHandles.lookup(), "", ChannelSender.decodeType()), null); }
            catch (LinkageError e) { linked = CallSiteCache.keep(6, null, e); }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        }
        catch (Throwable t) { throw CallSiteCache.pass(t); }
    }

    private static String decodeSite6(int value, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try { linked = CallSiteCache.keep(7, CallSiteCache.site(ChannelSender.bootstrapHandle(), MethodHandles.lookup(), "", ChannelSender.decodeType()), null); }
            catch (LinkageError e) { linked = CallSiteCache.keep(7, null, e); }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        }
        catch (Throwable t) { throw CallSiteCache.pass(t); }
    }

    private static String decodeSite7(int value, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(8);
        if (linked == null) {
            try { linked = CallSiteCache.keep(8, CallSiteCache.site(ChannelSender.bootstrapHandle(), MethodHandles.lookup(), "", ChannelSender.decodeType()), null); }
            catch (LinkageError e) { linked = CallSiteCache.keep(8, null, e); }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        }
        catch (Throwable t) { throw CallSiteCache.pass(t); }
    }

    private static String decodeSite8(int value, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(9);
        if (linked == null) {
            try { linked = CallSiteCache.keep(9, CallSiteCache.site(ChannelSender.bootstrapHandle(), MethodHandles.lookup(), "", ChannelSender.decodeType()), null); }
            catch (LinkageError e) { linked = CallSiteCache.keep(9, null, e); }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        }
        catch (Throwable t) { throw CallSiteCache.pass(t); }
    }

    private static String decodeSite9(int value, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(10);
        if (linked == null) {
            try { linked = CallSiteCache.keep(10, CallSiteCache.site(ChannelSender.bootstrapHandle(), MethodHandles.lookup(), "", ChannelSender.decodeType()), null); }
            catch (LinkageError e) { linked = CallSiteCache.keep(10, null, e); }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        }
        catch (Throwable t) { throw CallSiteCache.pass(t); }
    }

    private static String decodeSite10(int value, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(11);
        if (linked == null) {
            try { linked = CallSiteCache.keep(11, CallSiteCache.site(ChannelSender.bootstrapHandle(), MethodHandles.lookup(), "", ChannelSender.decodeType()), null); }
            catch (LinkageError e) { linked = CallSiteCache.keep(11, null, e); }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        }
        catch (Throwable t) { throw CallSiteCache.pass(t); }
    }

    private static String decodeSite11(int value, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(12);
        if (linked == null) {
            try { linked = CallSiteCache.keep(12, CallSiteCache.site(ChannelSender.bootstrapHandle(), MethodHandles.lookup(), "", ChannelSender.decodeType()), null); }
            catch (LinkageError e) { linked = CallSiteCache.keep(12, null, e); }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        }
        catch (Throwable t) { throw CallSiteCache.pass(t); }
    }

    private static String decodeSite12(int value, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(13);
        if (linked == null) {
            try { linked = CallSiteCache.keep(13, CallSiteCache.site(ChannelSender.bootstrapHandle(), MethodHandles.lookup(), "", ChannelSender.decodeType()), null); }
            catch (LinkageError e) { linked = CallSiteCache.keep(13, null, e); }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        }
        catch (Throwable t) { throw CallSiteCache.pass(t); }
    }

    private static String decodeSite13(int value, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(14);
        if (linked == null) {
            try { linked = CallSiteCache.keep(14, CallSiteCache.site(ChannelSender.bootstrapHandle(), MethodHandles.lookup(), "", ChannelSender.decodeType()), null); }
            catch (LinkageError e) { linked = CallSiteCache.keep(14, null, e); }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        }
        catch (Throwable t) { throw CallSiteCache.pass(t); }
    }

    private static String decodeSite14(int value, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(15);
        if (linked == null) {
            try { linked = CallSiteCache.keep(15, CallSiteCache.site(ChannelSender.bootstrapHandle(), MethodHandles.lookup(), "", ChannelSender.decodeType()), null); }
            catch (LinkageError e) { linked = CallSiteCache.keep(15, null, e); }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value, seed);
        }
        catch (Throwable t) { throw CallSiteCache.pass(t); }
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ChannelSender.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorStrings.unpack("", (byte) 87, 69),
                            ChannelSender.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(ByteStringDecoder.unrotate("", (byte) 87, 70) + name
                    + StringDecoderA.unxor("", (byte) 87, 68) + type.toString(), e);
        }
    }

    private static MethodType decodeType() {
        return MethodType.methodType(String.class, new Class[]{int.class, long.class});
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try { linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ChannelSender.class, "", ChannelSender.bootstrapType()), null); }
            catch (ReflectiveOperationException e) { linked = CallSiteCache.keep(1, null, CallSiteCache.failure(e)); }
            catch (LinkageError e) { linked = CallSiteCache.keep(1, null, e); }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(16);
        final Object value; final LinkageError error;
        CallSiteCache(Object value, LinkageError error) { this.value = value; this.error = error; }
        static CallSiteCache keep(int index, Object value, LinkageError error) { cells.compareAndSet(index, null, new CallSiteCache(value, error)); return cells.get(index); }
        Object get() { if (this.error != null) { throw error; } return value; }
        static Object site(MethodHandle bootstrap, Object... args) {
            try { Object site = bootstrap.invokeWithArguments(args); if (!(site instanceof CallSite)) { throw new ClassCastException(); } if (!((CallSite) site).getTarget().type().equals(args[2])) { throw new WrongMethodTypeException(); } return site; }
            catch (Error e) { throw e; }
            catch (Throwable t) { throw new BootstrapMethodError(t); }
        }
        static Object constant(MethodHandle bootstrap, Object... args) {
            try { if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) { throw new BootstrapMethodError(); } return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args)); }
            catch (Error e) { throw e; }
            catch (Throwable t) { throw new BootstrapMethodError(t); }
        }
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) { return (LinkageError) e.getCause(); }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) { error = new IllegalAccessError(e.getMessage()); }
            if (e instanceof NoSuchMethodException) { error = new NoSuchMethodError(e.getMessage()); }
            if (e instanceof NoSuchFieldException) { error = new NoSuchFieldError(e.getMessage()); }
            error.initCause(e.getCause() == null ? e : e.getCause()); return error;
        }
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T { throw (T) t; }
    }
}
