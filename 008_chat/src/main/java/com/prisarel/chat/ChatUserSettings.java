package com.prisarel.chat;

import com.prisarel.chat.channel.PublicChannel;
import org.json.JSONArray;
import org.json.JSONObject;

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
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChatUserSettings {

    private final ChatService service;

    private String focusedChannelName;
    private ChannelMember primarySession, secondarySession;
    public boolean enabled = enabledDefault != 0, notifications = notificationsDefault != 0, flagged = flaggedDefault != 0;

    final Set<String> hiddenChannels = ConcurrentHashMap.newKeySet();
    final Map<UUID, ChannelMember> sessions = new ConcurrentHashMap<>();
    final Map<String, Long> mutes = new ConcurrentHashMap<>();

    ChatUserSettings(ChatService service) {
        this.service = service;
    }

    public Map<UUID, ChannelMember> getSessions() {
        return sessions;
    }

    public ChannelMember getPrimarySession() {
        return primarySession;
    }

    public ChannelMember getSecondarySession() {
        return secondarySession;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public @Nullable PublicChannel getFocusedChannel() {
        if (focusedChannelName != null) {
            return (PublicChannel) service.getChannelByName(focusedChannelName).orElse(null);
        }

        return null;
    }

    public String getFocusedChannelName() {
        return focusedChannelName;
    }

    public ChatService getService() {
        return service;
    }

    public void setPrimaryUser(ChannelMember channelMember) {
        this.primarySession = channelMember;
    }

    public void setSecondaryUser(ChannelMember channelMember) {
        this.secondarySession = channelMember;
    }

    public @Nullable UUID getPrimaryId() {
        return primarySession != null ? primarySession.uuid : null;
    }

    public @Nullable UUID getSecondaryId() {
        return secondarySession != null ? secondarySession.uuid : null;
    }

    public @Nullable String getPlayerName() {
        return primarySession != null ? primarySession.playerName : null;
    }

    public PublicChannel resolveChannel(PublicChannel defaultChannel) {
        PublicChannel focusedChannel = getFocusedChannel();
        return focusedChannel != null ? focusedChannel : defaultChannel;
    }

    public Set<String> getHiddenChannels() {
        return hiddenChannels;
    }

    public void setFocusedChannelName(String focusedChannelName) {
        this.focusedChannelName = focusedChannelName;
    }

    public void setFocusedChannel(PublicChannel focusedChannel) {
        this.focusedChannelName = focusedChannel.getName();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isNotifications() {
        return notifications;
    }

    public void setNotifications(boolean notifications) {
        this.notifications = notifications;
    }

    public Map<String, Long> getMutes() {
        return mutes;
    }

    private static int enabledKeyCount = Integer.reverse(-1073741824);
    private static int enabledKeySlot0 = (0 >>> 15 | 0 << -15) & ~0;
    private static int enabledKeySlot1;
    private static int enabledKeySlot2;
    private static int site0Seed;
    private static long site0Key;
    private static int site1Seed;
    private static long site1Key;
    private static int site2Seed;
    private static long site2KeyA;
    private static long site2KeyB;
    private static int site3Seed;
    private static long site3Key;
    private static int site4Seed;
    private static long site4KeyA;
    private static long site4KeyB;
    private static int site5Seed;
    private static long site5KeyA;
    private static long site5KeyB;
    private static int site6Seed;
    private static long site6KeyA;
    private static long site6KeyB;
    private static int site7Seed;
    private static long site7Key;
    private static int site8Seed;
    private static long site8KeyA;
    private static long site8KeyB;
    private static int notificationsIfFallbackFalse;
    private static int notificationsIfFallbackTrue;
    private static int flaggedKeyCount;
    private static int flaggedKeySlot0;
    private static int flaggedKeySlot1;
    private static int flaggedKeySlot2;
    private static int site9SeedA;
    private static int site9SeedB;
    private static long site9Key;
    private static int site10Seed;
    private static long site10Key;
    private static int site11SeedA;
    private static int site11SeedB;
    private static long site11Key;
    private static int site12Seed;
    private static long site12KeyA;
    private static long site12KeyB;
    private static int site13SeedA;
    private static int site13SeedB;
    private static long site13Key;
    private static int site14Seed;
    private static long site14KeyA;
    private static long site14KeyB;
    private static int site15Seed;
    private static long site15KeyA;
    private static long site15KeyB;
    private static int hiddenKeyCount;
    private static int hiddenKeySlot0;
    private static int hiddenKeySlot1;
    private static int site16Seed;
    private static long site16Key;
    private static int site17Seed;
    private static long site17KeyA;
    private static long site17KeyB;
    private static int sessionKeyCount;
    private static int sessionKeySlot0;
    private static int site18Seed;
    private static long site18Key;
    private static int muteKeyCount;
    private static int muteKeySlot0;
    private static int muteKeySlot1;
    private static int site19Seed;
    private static long site19KeyA;
    private static long site19KeyB;
    private static int site20Seed;
    private static long site20Key;
    private static int site21SeedA;
    private static int site21SeedB;
    private static long site21Key;
    private static int site22Seed;
    private static long site22KeyA;
    private static long site22KeyB;
    private static int site23Seed;
    private static long site23KeyA;
    private static long site23KeyB;
    private static int site24Seed;
    private static long site24Key;
    private static int site25SeedA;
    private static int site25SeedB;
    private static long site25Key;
    private static int site26SeedA;
    private static int site26SeedB;
    private static long site26Key;
    private static int site27Seed;
    private static long site27KeyA;
    private static long site27KeyB;
    private static int site28Seed;
    private static long site28KeyA;
    private static long site28KeyB;
    private static int site29Seed;
    private static long site29Key;
    private static int site30Seed;
    private static long site30KeyA;
    private static long site30KeyB;
    private static int site31Seed;
    private static long site31Key;
    private static int site32Seed;
    private static long site32KeyA;
    private static long site32KeyB;
    private static int site33Seed;
    private static long site33KeyA;
    private static long site33KeyB;
    private static int site34SeedA;
    private static int site34SeedB;
    private static long site34Key;
    private static int site35Seed;
    private static long site35KeyA;
    private static long site35KeyB;
    private static int site36Seed;
    private static long site36KeyA;
    private static long site36KeyB;
    private static int site37Seed;
    private static long site37KeyA;
    private static long site37KeyB;
    private static int site38Seed;
    private static long site38KeyA;
    private static long site38KeyB;
    private static int site39Seed;
    private static long site39Key;
    private static int site40Seed;
    private static long site40KeyA;
    private static long site40KeyB;
    private static int site41Seed;
    private static long site41Key;
    private static int site42SeedA;
    private static int site42SeedB;
    private static long site42Key;
    private static int site43Seed;
    private static long site43Key;
    private static int site44Seed;
    private static long site44Key;
    private static int readStart;
    private static int forEachStart;
    private static int forEachItemStart;
    private static int enabledDefault;
    private static int notificationsDefault;
    private static int flaggedDefault;
    private static int decryptedCacheSize;
    private static int encryptedStringsSize;
    private static String[] decryptedCache;
    private static String[] encryptedStrings;
    private static long cipherSeed;

    // Decrypts and caches the string at the given index; linked by name through the bootstrap.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long derivedKey = key ^ 0x38L ^ 0x8CD902A823407547L;

        if (decryptedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                throw new RuntimeException(AlderStrings.decodeEcho("", (byte) 28, 69));
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (derivedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((derivedKey << (i * 8)) >>> 56);
            }

            cipher.init(2 /* DECRYPT_MODE */, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }

        return decryptedCache[index];
    }

    // Fills the encrypted string table; only the first branch runs.
    private static void initStrings() {
        try {
            cipherSeed = -2694709076536710237L;
            long key = cipherSeed ^ 0x8CD902A823407547L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((key << (i * 8)) >>> 56);
            }
            cipher.init(2 /* DECRYPT_MODE */, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int passes = 1;
            for (int pass = 0; pass < passes; pass++) {
                switch (pass) {
                    case 0:
                        encryptedStrings[0] = FirStrings.decodeBravo("", (byte) 110, 66);
                        encryptedStrings[1] = HazelStrings.decodeCharlie("", (byte) 110, 67);
                        encryptedStrings[2] = FirStrings.decodeAlpha("", (byte) 110, 65);
                        encryptedStrings[3] = JuniperStrings.decodeEcho("", (byte) 110, 69);
                        encryptedStrings[4] = JuniperStrings.decodeAlpha("", (byte) 110, 65);
                        encryptedStrings[5] = LarchStrings.decodeBravo("", (byte) 110, 66);
                        encryptedStrings[6] = MapleStrings.decodeEcho("", (byte) 110, 69);
                        encryptedStrings[7] = OakStrings.decodeAlpha("", (byte) 110, 65);
                        encryptedStrings[8] = PineStrings.decodeFoxtrot("", (byte) 110, 70);
                        encryptedStrings[9] = RowanStrings.decodeCharlie("", (byte) 110, 67);
                        encryptedStrings[10] = SpruceStrings.decodeCharlie("", (byte) 110, 67);
                        encryptedStrings[11] = WillowStrings.decodeCharlie("", (byte) 110, 67);
                        encryptedStrings[12] = YewStrings.decodeDelta("", (byte) 110, 68);
                        encryptedStrings[13] = OakStrings.decodeDelta("", (byte) 110, 68);
                        encryptedStrings[14] = AshStrings.decodeDelta("", (byte) 110, 68);
                        encryptedStrings[15] = BeechStrings.decodeAlpha("", (byte) 110, 65);
                        encryptedStrings[16] = CherryStrings.decodeCharlie("", (byte) 110, 67);
                        encryptedStrings[17] = CypressStrings.decodeAlpha("", (byte) 110, 65);
                        encryptedStrings[18] = HawthornStrings.decodeEcho("", (byte) 110, 69);
                        encryptedStrings[19] = HollyStrings.decodeFoxtrot("", (byte) 110, 70);
                        encryptedStrings[20] = YewStrings.decodeDelta("", (byte) 110, 68);
                        encryptedStrings[21] = LaurelStrings.decodeAlpha("", (byte) 110, 65);
                        encryptedStrings[22] = AlderStrings.decodeCharlie("", (byte) 110, 67);
                        encryptedStrings[23] = CypressStrings.decodeCharlie("", (byte) 110, 67);
                        encryptedStrings[24] = LarchStrings.decodeEcho("", (byte) 110, 69);
                        encryptedStrings[25] = HawthornStrings.decodeCharlie("", (byte) 110, 67);
                        encryptedStrings[26] = RowanStrings.decodeCharlie("", (byte) 110, 67);
                        encryptedStrings[27] = YewStrings.decodeDelta("", (byte) 110, 68);
                        encryptedStrings[28] = ElmStrings.decodeCharlie("", (byte) 110, 67);
                        encryptedStrings[29] = JuniperStrings.decodeAlpha("", (byte) 110, 65);
                        encryptedStrings[30] = AlderStrings.decodeEcho("", (byte) 110, 69);
                        encryptedStrings[31] = LindenStrings.decodeFoxtrot("", (byte) 110, 70);
                        encryptedStrings[32] = OliveStrings.decodeEcho("", (byte) 110, 69);
                        encryptedStrings[33] = AlderStrings.decodeCharlie("", (byte) 110, 67);
                        encryptedStrings[34] = JuniperStrings.decodeCharlie("", (byte) 110, 67);
                        encryptedStrings[35] = OliveStrings.decodeBravo("", (byte) 110, 66);
                        encryptedStrings[36] = PoplarStrings.decodeCharlie("", (byte) 110, 67);
                        encryptedStrings[37] = SequoiaStrings.decodeAlpha("", (byte) 110, 65);
                        encryptedStrings[38] = HawthornStrings.decodeDelta("", (byte) 110, 68);
                        encryptedStrings[39] = CypressStrings.decodeFoxtrot("", (byte) 110, 70);
                        encryptedStrings[40] = RowanStrings.decodeAlpha("", (byte) 110, 65);
                        encryptedStrings[41] = FirStrings.decodeDelta("", (byte) 110, 68);
                        encryptedStrings[42] = BeechStrings.decodeEcho("", (byte) 110, 69);
                        encryptedStrings[43] = CypressStrings.decodeAlpha("", (byte) 110, 65);
                        encryptedStrings[44] = AlderStrings.decodeDelta("", (byte) 110, 68);
                        break;
                    case 1:
                        encryptedStrings[0] = CherryStrings.decodeBravo("", (byte) 110, 66);
                        encryptedStrings[1] = CypressStrings.decodeBravo("", (byte) 110, 66);
                        encryptedStrings[2] = LindenStrings.decodeDelta("", (byte) 110, 68);
                        encryptedStrings[3] = HazelStrings.decodeEcho("", (byte) 110, 69);
                        encryptedStrings[4] = YewStrings.decodeAlpha("", (byte) 110, 65);
                        encryptedStrings[5] = CherryStrings.decodeCharlie("", (byte) 110, 67);
                        encryptedStrings[6] = SequoiaStrings.decodeAlpha("", (byte) 110, 65);
                        encryptedStrings[7] = CedarStrings.decodeEcho("", (byte) 110, 69);
                        encryptedStrings[8] = CypressStrings.decodeEcho("", (byte) 110, 69);
                        encryptedStrings[9] = CypressStrings.decodeBravo("", (byte) 110, 66);
                        encryptedStrings[10] = CypressStrings.decodeFoxtrot("", (byte) 110, 70);
                        encryptedStrings[11] = HollyStrings.decodeAlpha("", (byte) 110, 65);
                        encryptedStrings[12] = PineStrings.decodeAlpha("", (byte) 110, 65);
                        encryptedStrings[13] = MapleStrings.decodeEcho("", (byte) 110, 69);
                        encryptedStrings[14] = HollyStrings.decodeBravo("", (byte) 110, 66);
                        encryptedStrings[15] = ElmStrings.decodeBravo("", (byte) 110, 66);
                        encryptedStrings[16] = SycamoreStrings.decodeDelta("", (byte) 110, 68);
                        encryptedStrings[17] = OakStrings.decodeAlpha("", (byte) 110, 65);
                        encryptedStrings[18] = YewStrings.decodeBravo("", (byte) 110, 66);
                        encryptedStrings[19] = LarchStrings.decodeFoxtrot("", (byte) 110, 70);
                        encryptedStrings[20] = BirchStrings.decodeBravo("", (byte) 110, 66);
                        encryptedStrings[21] = WillowStrings.decodeAlpha("", (byte) 110, 65);
                        encryptedStrings[22] = MapleStrings.decodeDelta("", (byte) 110, 68);
                        encryptedStrings[23] = ElmStrings.decodeBravo("", (byte) 110, 66);
                        encryptedStrings[24] = LaurelStrings.decodeEcho("", (byte) 110, 69);
                        encryptedStrings[25] = JuniperStrings.decodeBravo("", (byte) 110, 66);
                        encryptedStrings[26] = RowanStrings.decodeAlpha("", (byte) 110, 65);
                        encryptedStrings[27] = MapleStrings.decodeBravo("", (byte) 110, 66);
                        encryptedStrings[28] = OliveStrings.decodeBravo("", (byte) 110, 66);
                        encryptedStrings[29] = PoplarStrings.decodeCharlie("", (byte) 110, 67);
                        encryptedStrings[30] = SycamoreStrings.decodeEcho("", (byte) 110, 69);
                        encryptedStrings[31] = HollyStrings.decodeCharlie("", (byte) 110, 67);
                        encryptedStrings[32] = BirchStrings.decodeAlpha("", (byte) 110, 65);
                        encryptedStrings[33] = ElmStrings.decodeCharlie("", (byte) 110, 67);
                        encryptedStrings[34] = RowanStrings.decodeDelta("", (byte) 110, 68);
                        encryptedStrings[35] = CedarStrings.decodeDelta("", (byte) 110, 68);
                        encryptedStrings[36] = HollyStrings.decodeBravo("", (byte) 110, 66);
                        encryptedStrings[37] = SpruceStrings.decodeBravo("", (byte) 110, 66);
                        encryptedStrings[38] = OakStrings.decodeEcho("", (byte) 110, 69);
                        encryptedStrings[39] = WalnutStrings.decodeDelta("", (byte) 110, 68);
                        encryptedStrings[40] = AlderStrings.decodeDelta("", (byte) 110, 68);
                        encryptedStrings[41] = HazelStrings.decodeCharlie("", (byte) 110, 67);
                        encryptedStrings[42] = MapleStrings.decodeEcho("", (byte) 110, 69);
                        encryptedStrings[43] = BirchStrings.decodeAlpha("", (byte) 110, 65);
                        encryptedStrings[44] = AspenStrings.decodeCharlie("", (byte) 110, 67);
                        break;
                    case 2:
                        encryptedStrings[0] = SycamoreStrings.decodeAlpha("", (byte) 110, 65);
                        break;
                    case 4:
                        encryptedStrings[0] = WalnutStrings.decodeCharlie("", (byte) 110, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        site0Seed = Integer.reverse(0);
        site0Key = Long.reverse(-2750503090886125221L);
        enabledKeySlot1 = (8388608 >>> 23 | 8388608 << -23) & ~0;
        site1Seed = Integer.reverse(Integer.MIN_VALUE);
        site1Key = Long.reverse(-2750503090886125221L);
        enabledKeySlot2 = 4 >>> 97 | 4 << ~97 + 1;
        site2Seed = Integer.MIN_VALUE >>> 222 | Integer.MIN_VALUE << ~222 + 1;
        site2KeyA = Long.reverse(-4191654971644683941L);
        site2KeyB = Long.reverse(2017612633061982208L);
        site3Seed = Integer.reverse(-1073741824);
        site3Key = Long.reverse(-2750503090886125221L);
        site4Seed = Integer.reverse(536870912);
        site4KeyA = Long.reverse(-4191654971644683941L);
        site4KeyB = Long.reverse(2017612633061982208L);
        site5Seed = Integer.reverse(-1610612736);
        site5KeyA = Long.reverse(-4191654971644683941L);
        site5KeyB = Long.reverse(2017612633061982208L);
        site6Seed = 1536 >>> 40 | 1536 << -40;
        site6KeyA = Long.reverse(-4191654971644683941L);
        site6KeyB = Long.reverse(2017612633061982208L);
        site7Seed = Integer.reverse(-536870912);
        site7Key = Long.reverse(-2750503090886125221L);
        site8Seed = 33554432 >>> 150 | 33554432 << -150;
        site8KeyA = Long.reverse(-4191654971644683941L);
        site8KeyB = Long.reverse(2017612633061982208L);
        notificationsIfFallbackFalse = Integer.reverse(Integer.MIN_VALUE);
        notificationsIfFallbackTrue = Integer.reverse(0);
        flaggedKeyCount = 48 >>> 164 | 48 << ~164 + 1;
        flaggedKeySlot0 = 0 >>> 121 | 0 << -121;
        site9SeedA = (294912 >>> 47 | 294912 << -47) & ~0;
        site9SeedB = Integer.reverse(-1);
        site9Key = Long.reverse(-2750503090886125221L);
        flaggedKeySlot1 = 1073741824 >>> 190 | 1073741824 << ~190 + 1;
        site10Seed = 83886080 >>> 87 | 83886080 << -87;
        site10Key = Long.reverse(-2750503090886125221L);
        flaggedKeySlot2 = (512 >>> 136 | 512 << -136) & ~0;
        site11SeedA = (45056 >>> 76 | 45056 << ~76 + 1) & ~0;
        site11SeedB = Integer.reverse(-1);
        site11Key = Long.reverse(-2750503090886125221L);
        site12Seed = Integer.reverse(805306368);
        site12KeyA = Long.reverse(-4191654971644683941L);
        site12KeyB = Long.reverse(2017612633061982208L);
        site13SeedA = 13631488 >>> 20 | 13631488 << -20;
        site13SeedB = Integer.reverse(-1);
        site13Key = Long.reverse(-2750503090886125221L);
        site14Seed = (917504 >>> 240 | 917504 << ~240 + 1) & ~0;
        site14KeyA = Long.reverse(-4191654971644683941L);
        site14KeyB = Long.reverse(2017612633061982208L);
        site15Seed = Integer.reverse(-268435456);
        site15KeyA = Long.reverse(-4191654971644683941L);
        site15KeyB = Long.reverse(2017612633061982208L);
        hiddenKeyCount = Integer.reverse(1073741824);
        hiddenKeySlot0 = (0 >>> 48 | 0 << ~48 + 1) & ~0;
        site16Seed = Integer.reverse(134217728);
        site16Key = Long.reverse(-2750503090886125221L);
        hiddenKeySlot1 = 512 >>> 201 | 512 << ~201 + 1;
        site17Seed = Integer.reverse(-2013265920);
        site17KeyA = Long.reverse(-4191654971644683941L);
        site17KeyB = Long.reverse(2017612633061982208L);
        sessionKeyCount = Integer.reverse(Integer.MIN_VALUE);
        sessionKeySlot0 = 0 >>> 216 | 0 << -216;
        site18Seed = Integer.reverse(1207959552);
        site18Key = Long.reverse(-2750503090886125221L);
        muteKeyCount = (1 >>> 191 | 1 << ~191 + 1) & ~0;
        muteKeySlot0 = (0 >>> 28 | 0 << ~28 + 1) & ~0;
        site21SeedA = Integer.reverse(-939524096);
        site21SeedB = (-1 >>> 131 | -1 << -131) & ~0;
        site21Key = Long.reverse(-2750503090886125221L);
        muteKeySlot1 = (1 >>> 192 | 1 << -192) & ~0;
        site22Seed = Integer.reverse(671088640);
        site22KeyA = Long.reverse(-4191654971644683941L);
        site22KeyB = Long.reverse(2017612633061982208L);
        site34SeedA = Integer.reverse(-1476395008);
        site34SeedB = Integer.reverse(-1);
        site34Key = Long.reverse(-2750503090886125221L);
        site35Seed = Integer.reverse(1744830464);
        site35KeyA = Long.reverse(-4191654971644683941L);
        site35KeyB = Long.reverse(2017612633061982208L);
        site36Seed = (1507328 >>> 80 | 1507328 << -80) & ~0;
        site36KeyA = Long.reverse(-4191654971644683941L);
        site36KeyB = Long.reverse(2017612633061982208L);
        site37Seed = (3145728 >>> 49 | 3145728 << -49) & ~0;
        site37KeyA = Long.reverse(-4191654971644683941L);
        site37KeyB = Long.reverse(2017612633061982208L);
        site38Seed = Integer.reverse(-1744830464);
        site38KeyA = Long.reverse(-4191654971644683941L);
        site38KeyB = Long.reverse(2017612633061982208L);
        site39Seed = Integer.reverse(1476395008);
        site39Key = Long.reverse(-2750503090886125221L);
        site40Seed = (452984832 >>> 216 | 452984832 << ~216 + 1) & ~0;
        site40KeyA = Long.reverse(-4191654971644683941L);
        site40KeyB = Long.reverse(2017612633061982208L);
        site41Seed = Integer.reverse(939524096);
        site41Key = Long.reverse(-2750503090886125221L);
        site44Seed = Integer.reverse(-1207959552);
        site44Key = Long.reverse(-2750503090886125221L);
        readStart = Integer.reverse(0);
        forEachStart = (0 >>> 161 | 0 << -161) & ~0;
        forEachItemStart = Integer.reverse(0);
        enabledDefault = Integer.reverse(Integer.MIN_VALUE);
        notificationsDefault = 32768 >>> 143 | 32768 << -143;
        flaggedDefault = 8 >>> 35 | 8 << -35;
        site23Seed = Integer.reverse(2013265920);
        site23KeyA = Long.reverse(-4191654971644683941L);
        site23KeyB = Long.reverse(2017612633061982208L);
        site24Seed = (-134217728 >>> 251 | -134217728 << -251) & ~0;
        site24Key = Long.reverse(-2750503090886125221L);
        site25SeedA = (16384 >>> 73 | 16384 << -73) & ~0;
        site25SeedB = -1 >>> 246 | -1 << -246;
        site25Key = Long.reverse(-2750503090886125221L);
        site26SeedA = (2162688 >>> 176 | 2162688 << ~176 + 1) & ~0;
        site26SeedB = Integer.reverse(-1);
        site26Key = Long.reverse(-2750503090886125221L);
        site27Seed = Integer.reverse(1140850688);
        site27KeyA = Long.reverse(-4191654971644683941L);
        site27KeyB = Long.reverse(2017612633061982208L);
        site28Seed = Integer.reverse(-1006632960);
        site28KeyA = Long.reverse(-4191654971644683941L);
        site28KeyB = Long.reverse(2017612633061982208L);
        site29Seed = 288 >>> 67 | 288 << -67;
        site29Key = Long.reverse(-2750503090886125221L);
        site30Seed = Integer.reverse(-1543503872);
        site30KeyA = Long.reverse(-4191654971644683941L);
        site30KeyB = Long.reverse(2017612633061982208L);
        site31Seed = 38912 >>> 10 | 38912 << ~10 + 1;
        site31Key = Long.reverse(-2750503090886125221L);
        site32Seed = -1677721600 >>> 250 | -1677721600 << ~250 + 1;
        site32KeyA = Long.reverse(-4191654971644683941L);
        site32KeyB = Long.reverse(2017612633061982208L);
        site33Seed = Integer.reverse(335544320);
        site33KeyA = Long.reverse(-4191654971644683941L);
        site33KeyB = Long.reverse(2017612633061982208L);
        site42SeedA = 536870917 >>> 221 | 536870917 << -221;
        site42SeedB = Integer.reverse(-1);
        site42Key = Long.reverse(-2750503090886125221L);
        site43Seed = Integer.reverse(1409286144);
        site43Key = Long.reverse(-2750503090886125221L);
        site19Seed = Integer.reverse(-738197504);
        site19KeyA = Long.reverse(-4191654971644683941L);
        site19KeyB = Long.reverse(2017612633061982208L);
        site20Seed = (352 >>> 35 | 352 << -35) & ~0;
        site20Key = Long.reverse(-2750503090886125221L);
        decryptedCacheSize = Integer.reverse(-1275068416);
        encryptedStringsSize = Integer.reverse(-1275068416);
        decryptedCache = new String[decryptedCacheSize];
        encryptedStrings = new String[encryptedStringsSize];
        initStrings();
    }

    private static String decodeSite0(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(0);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(0, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(0, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite1(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(2);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(2, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(2, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite2(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(3);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(3, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(3, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite3(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(4);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(4, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(4, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite4(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(5);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(5, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(5, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite5(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(6);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(6, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(6, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite6(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(7);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(7, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(7, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite7(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(8);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(8, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(8, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite8(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(9);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(9, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(9, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite9(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(10);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(10, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(10, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite10(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(11);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(11, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(11, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite11(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(12);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(12, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(12, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite12(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(13);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(13, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(13, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite13(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(14);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(14, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(14, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite14(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(15);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(15, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(15, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite15(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(16);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(16, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(16, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite16(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(17);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(17, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(17, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite17(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(18);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(18, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(18, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite18(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(19);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(19, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(19, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite19(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(20);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(20, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(20, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite20(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(21);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(21, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(21, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite21(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(22);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(22, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(22, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite22(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(23);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(23, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(23, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite23(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(24);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(24, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(24, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite24(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(25);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(25, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(25, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite25(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(26);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(26, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(26, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite26(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(27);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(27, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(27, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite27(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(28);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(28, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(28, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite28(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(29);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(29, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(29, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite29(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(30);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(30, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(30, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite30(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(31);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(31, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(31, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite31(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(32);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(32, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(32, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite32(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(33);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(33, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(33, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite33(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(34);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(34, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(34, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite34(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(35);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(35, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(35, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite35(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(36);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(36, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(36, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite36(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(37);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(37, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(37, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite37(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(38);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(38, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(38, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite38(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(39);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(39, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(39, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite39(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(40);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(40, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(40, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite40(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(41);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(41, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(41, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite41(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(42);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(42, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(42, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite42(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(43);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(43, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(43, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite43(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(44);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(44, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(44, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static String decodeSite44(int seed, long key) {
        CallSiteLinker linker = CallSiteLinker.cells.get(45);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(45, CallSiteLinker.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(45, null, error);
            }
        }

        try {
            return (String) ((CallSite) linker.get()).getTarget().invokeExact(seed, key);
        } catch (Throwable throwable) {
            throw CallSiteLinker.pass(throwable);
        }
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String kind, MethodType methodType) {
        try {
            return new MutableCallSite(lookup.findStatic(ChatUserSettings.class, new String(new byte[]{ (byte) 97 }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(BirchStrings.decodeBravo("", (byte) 103, 66), ChatUserSettings.class.getClassLoader())).asType(methodType));
        } catch (Exception exception) {
            throw new RuntimeException(CedarStrings.decodeCharlie("", (byte) 103, 67) + kind + ElmStrings.decodeCharlie("", (byte) 103, 67) + methodType.toString(), exception);
        }
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType stringSiteType() {
        return MethodType.methodType(String.class, int.class, long.class);
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinker linker = CallSiteLinker.cells.get(1);
        if (linker == null) {
            try {
                linker = CallSiteLinker.keep(1, MethodHandles.lookup().findStatic(ChatUserSettings.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linker = CallSiteLinker.keep(1, null, CallSiteLinker.failure(error));
            } catch (LinkageError error) {
                linker = CallSiteLinker.keep(1, null, error);
            }
        }

        return (MethodHandle) linker.get();
    }

    private static final class CallSiteLinker {
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(46);

        final Object value;
        final LinkageError error;

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinker keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new CallSiteLinker(value, error));
            return cells.get(slot);
        }

        Object get() {
            if (error != null) {
                throw error;
            }

            return value;
        }

        static CallSite site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object value = bootstrap.invokeWithArguments(arguments);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }

                if (!((CallSite) value).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }

                return (CallSite) value;
            } catch (Error exception) {
                throw exception;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error exception) {
                throw exception;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }

            LinkageError linkageError = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(exception.getMessage());
            }

            if (exception instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(exception.getMessage());
            }

            if (exception instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(exception.getMessage());
            }

            linkageError.initCause(exception.getCause() == null ? exception : exception.getCause());
            return linkageError;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    private static void forEachArrayItem(JSONObject jsonObject, BiConsumer<JSONArray, Integer> consumer, String... keys) {
        for (int keyIndex = forEachStart; keyIndex < keys.length; keyIndex++) {
            String key = keys[keyIndex];
            if (jsonObject.has(key)) {
                JSONArray jsonArray = jsonObject.getJSONArray(key);
                for (int i = forEachItemStart; i < jsonArray.length(); i++) {
                    consumer.accept(jsonArray, i);
                }
                break;
            }
        }
    }

    public static ChatUserSettings fromJson(ChatService service, String json) {
        JSONObject jsonObject = new JSONObject(json);

        ChatUserSettings user = new ChatUserSettings(service);

        boolean previousEnabled = user.enabled;
        String[] enabledKeys = new String[enabledKeyCount];
        enabledKeys[enabledKeySlot0] = decodeSite0(site0Seed, site0Key);
        enabledKeys[enabledKeySlot1] = decodeSite1(site1Seed, site1Key);
        enabledKeys[enabledKeySlot2] = decodeSite2(site2Seed, site2KeyA ^ site2KeyB);
        user.enabled = readBoolean(jsonObject, previousEnabled, enabledKeys);

        if (jsonObject.has(decodeSite3(site3Seed, site3Key))) {
            user.focusedChannelName = jsonObject.getString(decodeSite4(site4Seed, site4KeyA ^ site4KeyB));
        }

        if (jsonObject.has(decodeSite5(site5Seed, site5KeyA ^ site5KeyB))) {
            user.notifications = jsonObject.getBoolean(decodeSite6(site6Seed, site6KeyA ^ site6KeyB));
        } else if (jsonObject.has(decodeSite7(site7Seed, site7Key))) {
            user.notifications = !jsonObject.getBoolean(decodeSite8(site8Seed, site8KeyA ^ site8KeyB))
                    ? (notificationsIfFallbackFalse & 1) != 0
                    : (notificationsIfFallbackTrue & 1) != 0;
        }

        boolean previousFlagged = user.flagged;
        String[] flaggedKeys = new String[flaggedKeyCount];
        flaggedKeys[flaggedKeySlot0] = decodeSite9(site9SeedA & site9SeedB, site9Key);
        flaggedKeys[flaggedKeySlot1] = decodeSite10(site10Seed, site10Key);
        flaggedKeys[flaggedKeySlot2] = decodeSite11(site11SeedA & site11SeedB, site11Key);
        user.flagged = readBoolean(jsonObject, previousFlagged, flaggedKeys);

        if (jsonObject.has(decodeSite12(site12Seed, site12KeyA ^ site12KeyB))) {
            user.primarySession = ChannelMember.fromJson(
                    jsonObject.getJSONObject(decodeSite13(site13SeedA & site13SeedB, site13Key))
            );
        }

        if (jsonObject.has(decodeSite14(site14Seed, site14KeyA ^ site14KeyB))) {
            user.secondarySession = ChannelMember.fromJson(
                    jsonObject.getJSONObject(decodeSite15(site15Seed, site15KeyA ^ site15KeyB))
            );
        }

        BiConsumer<JSONArray, Integer> hiddenChannelsReader = ((jsonArray, i) -> user.hiddenChannels.add(jsonArray.getString(i)));

        String[] hiddenKeys = new String[hiddenKeyCount];
        hiddenKeys[hiddenKeySlot0] = decodeSite16(site16Seed, site16Key);
        hiddenKeys[hiddenKeySlot1] = decodeSite17(site17Seed, site17KeyA ^ site17KeyB);
        forEachArrayItem(jsonObject, hiddenChannelsReader, hiddenKeys);

        BiConsumer<JSONArray, Integer> sessionsReader = ((jsonArray, i) -> consumeCall(
                () -> ChannelMember.fromJson(jsonArray.getJSONObject(i)),
                session -> user.sessions.put(session.getUuid(), session)
        ));

        String[] sessionKeys = new String[sessionKeyCount];
        sessionKeys[sessionKeySlot0] = decodeSite18(site18Seed, site18Key);
        forEachArrayItem(jsonObject, sessionsReader, sessionKeys);

        BiConsumer<JSONArray, Integer> mutesReader = ((jsonArray, i) -> consumeCall(
                () -> jsonArray.getJSONObject(i),
                object -> user.mutes.put(
                        object.getString(decodeSite19(site19Seed, site19KeyA ^ site19KeyB)),
                        object.getLong(decodeSite20(site20Seed, site20Key))
                )
        ));

        String[] muteKeys = new String[muteKeyCount];
        muteKeys[muteKeySlot0] = decodeSite21(site21SeedA & site21SeedB, site21Key);
        muteKeys[muteKeySlot1] = decodeSite22(site22Seed, site22KeyA ^ site22KeyB);
        forEachArrayItem(jsonObject, mutesReader, muteKeys);

        return user;
    }

    private static boolean readBoolean(JSONObject jsonObject, boolean value, String... keys) {
        for (int keyIndex = readStart; keyIndex < keys.length; keyIndex++) {
            String key = keys[keyIndex];
            if (jsonObject.has(key)) {
                return jsonObject.getBoolean(key);
            }
        }

        return value;
    }

    private static <T> void consumeCall(Callable<T> call, Consumer<T> consumer) {
        try {
            consumer.accept(call.call());
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        }
    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put(decodeSite34(site34SeedA & site34SeedB, site34Key), enabled);

        if (focusedChannelName != null) {
            jsonObject.put(decodeSite35(site35Seed, site35KeyA ^ site35KeyB), focusedChannelName);
        }

        jsonObject.put(decodeSite36(site36Seed, site36KeyA ^ site36KeyB), notifications);

        jsonObject.put(decodeSite37(site37Seed, site37KeyA ^ site37KeyB), flagged);

        if (primarySession != null) {
            jsonObject.put(decodeSite38(site38Seed, site38KeyA ^ site38KeyB), primarySession.toJson());
        }

        if (secondarySession != null) {
            jsonObject.put(decodeSite39(site39Seed, site39Key), secondarySession.toJson());
        }

        JSONArray hiddenChannels = new JSONArray();
        this.hiddenChannels.forEach(hiddenChannels::put);
        jsonObject.put(decodeSite40(site40Seed, site40KeyA ^ site40KeyB), hiddenChannels);

        JSONArray sessions = new JSONArray();
        this.sessions.values().forEach(member -> sessions.put(member.toJson()));
        jsonObject.put(decodeSite41(site41Seed, site41Key), sessions);

        JSONArray mutes = new JSONArray();
        if (!this.mutes.isEmpty()) {
            long now = System.currentTimeMillis();
            this.mutes.forEach((key, value) -> {
                if (value == null || value <= now) {
                    return;
                }

                JSONObject mute = new JSONObject();
                mute.put(decodeSite42(site42SeedA & site42SeedB, site42Key), key);
                mute.put(decodeSite43(site43Seed, site43Key), value);
                mutes.put(mute);
            });
        }

        jsonObject.put(decodeSite44(site44Seed, site44Key), mutes);
        return jsonObject.toString();
    }

    @Override
    public String toString() {
        return decodeSite23(site23Seed, site23KeyA ^ site23KeyB) + getHiddenChannels()
                + decodeSite24(site24Seed, site24Key) + getSessions()
                + decodeSite25(site25SeedA & site25SeedB, site25Key) + getMutes()
                + decodeSite26(site26SeedA & site26SeedB, site26Key) + getService()
                + decodeSite27(site27Seed, site27KeyA ^ site27KeyB) + getFocusedChannelName()
                + decodeSite28(site28Seed, site28KeyA ^ site28KeyB) + isEnabled()
                + decodeSite29(site29Seed, site29Key) + getPrimarySession()
                + decodeSite30(site30Seed, site30KeyA ^ site30KeyB) + getSecondarySession()
                + decodeSite31(site31Seed, site31Key) + isNotifications()
                + decodeSite32(site32Seed, site32KeyA ^ site32KeyB) + isFlagged()
                + decodeSite33(site33Seed, site33KeyA ^ site33KeyB);
    }
}
