package com.prisarel.chat;

import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.proxy.messages.ChannelIdentifier;
import com.velocitypowered.api.proxy.messages.LegacyChannelIdentifier;
import com.velocitypowered.api.proxy.messages.MinecraftChannelIdentifier;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.time.Duration;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

public class ProxyPlayer implements ChatConnection {

    private final Player player;
    private final ProxyServer proxyServer;
    private PacketSender2 actionHandler;
    private final UUID uniqueId = UUID.randomUUID();
    static final Map<Player, ProxyPlayer> playerCache;

    private static final long decryptKeyB;

    private static long decryptKeyC;

    private static final long sendKeyD;

    private static String[] decryptedCache;

    private static String[] encryptedStrings;

    private static final int formatFlag;

    private static final int argFlag;

    private static final long messageKeyA;

    private static final int messageKeyI;

    private static final long messageKeyJ;

    private static final long keyK;

    private static final int unsupportedKeyA = (0 >>> 91 | 0 << ~91 + 1) & ~0;

    private static final int unsupportedKeyB;

    private static final int messageFlag;

    private static final int titleFlagMain;

    private static final int titleFlagSub;

    private static final long titleFadeInMillis;

    private static final long titleStayMillis;

    private static final long titleFadeOutMillis;

    private static final int actionBarFlag;

    private static final int disconnectFlag;

    private static final int mask;

    private static final int delimiterMask;

    private static final long channelSeparatorKey;

    private static final int arrayLengthTwo;

    private static final int zeroIndex;

    private static final int valueIndex;

    private static final int channelTypeFlag;

    private static final long keyZ;

    private static final long typeKeyB;

    private static final int typeMismatchFlag;

    private static final long keyAc;

    private static final int bitMask;

    private static final long directionKey;

    private static final int separatorChar;

    private static final int minLengthCheck;

    private static final int zeroFlag;

    private static final int separatorKey;

    private static final int prefixLength;

    private static final int equalsFlag;

    private static final int falseFlag;

    private static final int cipherCount;

    private static final int zeroIndexB;

    private static final int hashIndexB;

    private static final int arrayIndexQ;

    private static final long keyR;

    private static final long keyD;

    private static final int toStringFlag;

    private static final long keyU;

    private static final long keyV;

    private static final int keyX;

    private static final long keyE;

    private static final long argKeyA;

    private static final int nullFlag;

    private static final int nullMask;

    private static final int unsupportedFlag;

    private static final int typeNameKey;

    private static final long argKeyB;

    private static final long keyBb;

    private static final long unsupportedMessageKeyA;

    private static final long unsupportedMessageKeyB;

    private static final int falseFlagB;

    private static final int cipherArraySize;

    private static final int hashArraySize;

    private ProxyPlayer(Player player, ProxyServer proxyServer) {
        this.player = player;
        this.proxyServer = proxyServer;
    }

    @Override
    public String getName() {
        return this.player.getUsername();
    }

    @Override
    @Nullable
    public InetSocketAddress getRemoteAddress() {
        return this.player.getRemoteAddress();
    }

    @Override
    public void disconnect() {
        this.player.resetTitle();
    }

    @Override
    public void deliver(Object message) {
        if (message instanceof String) {
            this.player.sendMessage(ComponentFactory.toComponent((String) message, messageFlag != 0));
        } else if (message instanceof Component) {
            this.player.sendMessage((Component) message);
        } else {
            throw new IllegalArgumentException(stringSite7(formatFlag & argFlag, messageKeyA) + message + stringSite8(messageKeyI, messageKeyJ ^ keyK) + message.getClass().getCanonicalName());
        }
    }

    @Override
    public PacketSender2 getSession() {
        if (actionHandler == null) {
            actionHandler = (packet, args) -> {
                throw new UnsupportedOperationException(stringSite3(unsupportedFlag, unsupportedMessageKeyA ^ unsupportedMessageKeyB));
            };
        }
        return actionHandler;
    }

    @Override
    public int getProtocolVersion() {
        return (int) this.player.getPing();
    }

    @Override
    public void setLocale(String language) {
        throw new UnsupportedOperationException(stringSite4(unsupportedKeyA, decryptKeyB ^ sendKeyD));
    }

    @Override
    public String getLocale2() {
        return player.getPlayerSettings().getLocale().toLanguageTag();
    }

    @Override
    public void setDisplayName(String displayName) {
        player.sendActionBar(ComponentFactory.toComponent(displayName, actionBarFlag != 0));
    }

    @Override
    public void setTitle(String s) {
        this.player.spoofChatInput(s);
    }

    @Override
    public void showTitle(String title, String subTitle, int fadeInTicks, int displayTicks, int fadeOutTicks) {
        this.player.showTitle(Title.title(ComponentFactory.toComponent(title, titleFlagMain != 0),
                ComponentFactory.toComponent(subTitle, titleFlagSub != 0),
                Title.Times.of(Duration.ofMillis(fadeInTicks * titleFadeInMillis),
                        Duration.ofMillis(displayTicks * titleStayMillis),
                        Duration.ofMillis(fadeOutTicks * titleFadeOutMillis))));
    }

    @Override
    public void sendRaw(String message) {
        if (message.length() >= minLengthCheck && message.charAt(zeroFlag) == separatorKey) {
            message = message.substring(prefixLength);
        }
        proxyServer.getCommandManager().executeImmediatelyAsync(player, message);
    }

    @Override
    public CompletableFuture<Void> sendAsync(String message) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        player.disconnect(ComponentFactory.toComponent(message, disconnectFlag != 0));
        future.complete(null);
        return future;
    }

    @Override
    public void sendPluginMessage(
            PluginWrapper<?> plugin,
            ChannelType2 type,
            Object channel,
            byte[] data) {
        ChannelIdentifier identifier;

        if (channel instanceof String) {
            String s = (String) channel;
            String[] split = s.split(stringSite9(mask & delimiterMask, channelSeparatorKey));
            identifier = split.length == arrayLengthTwo ? MinecraftChannelIdentifier.create(split[zeroIndex], split[valueIndex]) : new LegacyChannelIdentifier(
                    s);
        } else if (channel instanceof ChannelIdentifier) {
            identifier = (ChannelIdentifier) channel;
        } else {
            throw new IllegalArgumentException(stringSite10(channelTypeFlag, keyZ ^ typeKeyB) + channel + stringSite11(typeMismatchFlag, keyAc) + channel.getClass().getCanonicalName());
        }

        switch (type) {
            case CLIENT_BOUND:
                this.player.sendPluginMessage(identifier, data);
                break;
            case SERVER_BOUND:
                this.player.getCurrentServer().ifPresent(server -> {
                    if (!server.getServer().getPlayersConnected().isEmpty()) {
                        server.sendPluginMessage(identifier, data);
                    }
                });
                break;
            default:
                throw new IllegalArgumentException(stringSite12(bitMask & unsupportedKeyB, directionKey) + type);
        }
    }

    @Override
    public boolean hasPermission(String permission) {
        return player.hasPermission(permission);
    }

    @Override
    public boolean isConnected() {
        return player.isActive();
    }

    @Override
    public UUID getUniqueId() {
        return player.getUniqueId();
    }

    @Override
    public String getName2() {
        return player.getUsername();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T unwrap() {
        return (T) this.player;
    }

    static ProxyPlayer create(ProxyServer proxyServer, Player player) {
        return new ProxyPlayer(player, proxyServer);
    }

    private static synchronized ProxyPlayer forPlayer(ProxyServer proxyServer, Player player) {
        ProxyPlayer connection = playerCache.get(player);
        return connection != null ? connection : create(proxyServer, player);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && this.getClass() == obj.getClass()) {
            ProxyPlayer that = (ProxyPlayer) obj;
            return Objects.equals(this.uniqueId, that.uniqueId) && Objects.equals(this.player, that.player) ? (equalsFlag & 1) != 0 : (falseFlagB & 1) != 0;
        } else {
            return falseFlag != 0;
        }
    }

    @Override
    public int hashCode() {
        Object[] values = new Object[hashArraySize];
        values[zeroIndexB] = this.uniqueId;
        values[hashIndexB] = this.player;
        return Objects.hash(values);
    }

    @Override
    public String toString() {
        return stringSite5(arrayIndexQ, keyR ^ keyD) + this.player + stringSite6(toStringFlag, keyU ^ keyV) + this.uniqueId + (char) separatorChar;
    }

    public static ProxyPlayer forObject(ProxyServer proxyServer, Object player) {
        if (player instanceof String) {
            return proxyServer.getPlayer(((String) player).toLowerCase(Locale.ENGLISH))
                    .map(playerObj -> forPlayer(proxyServer, playerObj)).orElse(null);
        } else if (player instanceof Player) {
            return forPlayer(proxyServer, (Player) player);
        }

        throw new IllegalArgumentException(stringSite0(keyX, argKeyA) + player + stringSite1(typeNameKey, argKeyB ^ keyBb) + (player != null ? player.getClass()
                .getCanonicalName() : stringSite2(nullFlag & nullMask, keyE)));
    }

    // Bootstrap for the string call sites; links them to the static method named "a".
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ProxyPlayer.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(MethodTypeCodec.unmask("",
                            (byte) 13, 67), ProxyPlayer.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoder13Helper.unscramble("",
                    (byte) 13, 68) + name
                    + StringDecoderC.reveal("", (byte) 13, 70)
                    + type.toString(), e);
        }
    }

    private static void initDecryptTables() {
        try {
            decryptKeyC = 7536421403918830987L;
            long key = decryptKeyC ^ 0x4fec598a6cc92f71L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int step = 0; step < count; step++) {
                switch (step) {
                    case 0:
                        encryptedStrings[0] = MethodTypeCodec.decrypt("", (byte) 57, 66);
                        encryptedStrings[1] = ChatStringDecoderA.decode("", (byte) 57, 65);
                        encryptedStrings[2] = ChatStringDecoderB.decrypt("", (byte) 57, 66);
                        encryptedStrings[3] = StringDecoderC.unscramble("", (byte) 57, 68);
                        encryptedStrings[4] = MethodTypeCodec.decode("", (byte) 57, 65);
                        encryptedStrings[5] = StringDecoder4Helper.restore("", (byte) 57, 69);
                        encryptedStrings[6] = LookupMessages.restore("", (byte) 57, 69);
                        encryptedStrings[7] = StringDecoder02.reveal("", (byte) 57, 70);
                        encryptedStrings[8] = StringDecoderC.unmask("", (byte) 57, 67);
                        encryptedStrings[9] = ChatStringDecoderH.restore("", (byte) 57, 69);
                        encryptedStrings[10] = StringDecoder13Helper.decrypt("", (byte) 57, 66);
                        encryptedStrings[11] = LookupMessages.unmask("", (byte) 57, 67);
                        encryptedStrings[12] = StringDecoderThirteen.reveal("", (byte) 57, 70);
                        break;
                    case 1:
                        encryptedStrings[0] = LookupMessages.unscramble("", (byte) 57, 68);
                        encryptedStrings[1] = ByteStringDecoderF.unmask("", (byte) 57, 67);
                        encryptedStrings[2] = ChatStringsC.decode("", (byte) 57, 65);
                        encryptedStrings[3] = StringDecoderEHelper.unmask("", (byte) 57, 67);
                        encryptedStrings[4] = StringDecoderThirteen.reveal("", (byte) 57, 70);
                        encryptedStrings[5] = StringDecoder24.decrypt("", (byte) 57, 66);
                        encryptedStrings[6] = ChatStringsC.restore("", (byte) 57, 69);
                        encryptedStrings[7] = ChatStringDecoderH.unscramble("", (byte) 57, 68);
                        encryptedStrings[8] = Base64Decoder.decode("", (byte) 57, 65);
                        encryptedStrings[9] = StringDecoder4Helper.unscramble("", (byte) 57, 68);
                        encryptedStrings[10] = StringDecoder06.restore("", (byte) 57, 69);
                        encryptedStrings[11] = StringDecoder25.decode("", (byte) 57, 65);
                        encryptedStrings[12] = BaseComponentDecoder.reveal("", (byte) 57, 70);
                        break;
                    case 2:
                        encryptedStrings[0] = StringDecoder25.decode("", (byte) 57, 65);
                        break;
                    case 4:
                        encryptedStrings[0] = ByteStringDecoderA.decode("", (byte) 57, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    static {
        decryptKeyB = Long.reverse(-3336643636724143850L);
        sendKeyD = Long.reverse(-3026418949592973312L);
        messageFlag = Integer.reverse(Integer.MIN_VALUE);
        formatFlag = Integer.reverse(Integer.MIN_VALUE);
        argFlag = (-1 >>> 10 | -1 << ~10 + 1) & ~0;
        messageKeyA = Long.reverse(554466441323964694L);
        messageKeyI = Integer.reverse(1073741824);
        messageKeyJ = Long.reverse(-3336643636724143850L);
        keyK = Long.reverse(-3026418949592973312L);
        actionBarFlag = Integer.reverse(Integer.MIN_VALUE);
        titleFlagMain = (16384 >>> 46 | 16384 << -46) & ~0;
        titleFlagSub = Integer.reverse(Integer.MIN_VALUE);
        titleFadeInMillis = Long.reverse(5476377146882523136L);
        titleStayMillis = Long.reverse(5476377146882523136L);
        titleFadeOutMillis = Long.reverse(5476377146882523136L);
        disconnectFlag = Integer.reverse(Integer.MIN_VALUE);
        mask = Integer.reverse(-1073741824);
        delimiterMask = Integer.reverse(-1);
        channelSeparatorKey = Long.reverse(554466441323964694L);
        arrayLengthTwo = Integer.reverse(1073741824);
        zeroIndex = 0 >>> 129 | 0 << -129;
        valueIndex = (524288 >>> 147 | 524288 << -147) & ~0;
        channelTypeFlag = Integer.reverse(536870912);
        keyZ = Long.reverse(-3336643636724143850L);
        typeKeyB = Long.reverse(-3026418949592973312L);
        typeMismatchFlag = (5 >>> 224 | 5 << -224) & ~0;
        keyAc = Long.reverse(554466441323964694L);
        bitMask = (25165824 >>> 150 | 25165824 << -150) & ~0;
        unsupportedKeyB = Integer.reverse(-1);
        directionKey = Long.reverse(554466441323964694L);
        minLengthCheck = 65536 >>> 111 | 65536 << ~111 + 1;
        zeroFlag = Integer.reverse(0);
        separatorKey = Integer.reverse(-201326592);
        prefixLength = Integer.reverse(Integer.MIN_VALUE);
        falseFlag = Integer.reverse(0);
        equalsFlag = 1 >>> 0 | 1 << -0;
        falseFlagB = 0 >>> 31 | 0 << -31;
        hashArraySize = Integer.reverse(1073741824);
        zeroIndexB = 0 >>> 65 | 0 << ~65 + 1;
        hashIndexB = (131072 >>> 113 | 131072 << -113) & ~0;
        arrayIndexQ = (917504 >>> 209 | 917504 << -209) & ~0;
        keyR = Long.reverse(-3336643636724143850L);
        keyD = Long.reverse(-3026418949592973312L);
        toStringFlag = Integer.reverse(268435456);
        keyU = Long.reverse(-3336643636724143850L);
        keyV = Long.reverse(-3026418949592973312L);
        separatorChar = (-201326591 >>> 154 | -201326591 << ~154 + 1) & ~0;
        keyX = (36864 >>> 108 | 36864 << -108) & ~0;
        argKeyA = Long.reverse(554466441323964694L);
        typeNameKey = (5242880 >>> 115 | 5242880 << -115) & ~0;
        argKeyB = Long.reverse(-3336643636724143850L);
        keyBb = Long.reverse(-3026418949592973312L);
        nullFlag = Integer.reverse(-805306368);
        nullMask = Integer.reverse(-1);
        keyE = Long.reverse(554466441323964694L);
        unsupportedFlag = (3 >>> 30 | 3 << ~30 + 1) & ~0;
        unsupportedMessageKeyA = Long.reverse(-3336643636724143850L);
        unsupportedMessageKeyB = Long.reverse(-3026418949592973312L);
        cipherCount = (1073741827 >>> 94 | 1073741827 << -94) & ~0;
        cipherArraySize = -805306368 >>> 124 | -805306368 << -124;
        decryptedCache = new String[cipherCount];
        encryptedStrings = new String[cipherArraySize];
        initDecryptTables();
        playerCache = new ConcurrentHashMap<>();
    }

    // Target of the string call sites, found by its name "a" in the bootstrap.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException,
            InvalidKeyException,
            InvalidKeySpecException,
            BadPaddingException,
            IllegalBlockSizeException {
        long mixedKey = key ^ 0x6bL ^ 0x4fec598a6cc92f71L;
        if (decryptedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoder13Helper.decode("", (byte) 84, 65));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (mixedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (mixedKey << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedCache[index];
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String stringSite0(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(ProxyPlayer.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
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

    private static String stringSite1(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringSite2(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringSite3(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringSite4(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringSite5(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringSite6(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringSite7(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringSite8(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringSite9(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringSite10(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringSite11(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String stringSite12(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static final class CallSiteLinkage {

        final Object value;
        final LinkageError error;

        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(14);

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) throw error;
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                else if (!((CallSite) result).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();

                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type()
                        .parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();

            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) error = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) error = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) error = new NoSuchFieldError(e.getMessage());
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable exception) throws T {
            throw (T) exception;
        }

    }

}
