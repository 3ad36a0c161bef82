package com.prisarel.chat;

import com.prisarel.chat.channel.Channel;
import com.prisarel.chat.channel.PrivateChannel;
import com.prisarel.chat.channel.PublicChannel;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChannelSaver {
    private static int commandPrefix;
    private static int text112Index;
    private static int text106Index;
    private static long text107KeyA;
    private static long extraTextKey;
    private static long text117KeyB;
    private static long text101KeyA;
    private static int text90Index;
    private static double secondaryMinBalance;
    private static int text113Index;
    private static int text97Index;
    private static long text95KeyA;
    private static long text94Key;
    private static int text109Index;
    private static int publicNoMatchFlag;
    private static int extraTextIndex;
    private static double defaultDelayMessage;
    private final Set<PublicChannel> publicChannels = new LinkedHashSet<>();
    private static long text107KeyB;
    private static int text102Index;
    private static long text114KeyB;
    private static long text93Key;
    private static int mentionableFlag;
    private static long text103Key;
    private static long text105KeyB;
    private static int secondaryCommandCount;
    private static int text101Index;
    private static int text99Index;
    private static long text96Key;
    private static int text93Index;
    private static String[] decodedStrings;
    private static long text95KeyB;
    private static int text91Index;
    private static long text100KeyA;
    private static String[] dataNames;
    private static int text92Index;
    private static long text116KeyA;
    private static int text99Mask;
    private static int text115Mask;
    private static int noMatchFlag;
    private static long text111KeyB;
    private static long text91KeyB;
    private static long text113Key;
    private static int secondaryCommandSlot;
    private static int highlightFlag;
    private static int text108Mask;
    private final nChat plugin;
    private static long text117KeyA;
    private static long text91KeyA;
    private static int autoLoadPrivate;
    private static int formatEnd;
    private static int minNameLength;
    private static long text111KeyA;
    private static long text99Key;
    private static long text101KeyB;
    private static long text109KeyA;
    private static long text89KeyB;
    private static long text106Key;
    private static int text110Index;
    private static long text98Key;
    private static int sliceStart;
    private static int autoLoadPublic;
    private static int nameIndex0;
    private static long text105KeyA;
    private static long text102KeyA;
    private static long text102KeyB;
    private static int directIndex;
    private static int text93Mask;
    private static int text98Index;
    private static int text94Index;
    private static long text104KeyB;
    private static long text97KeyA;
    private static int text112Mask;
    private static int text105Index;
    private static double messageCostValue;
    private static int text116Index;
    private static double delayMessageValue;
    private static int secondaryHighlightFlag;
    private static int text104Index;
    private static int text103Index;
    private static long text109KeyB;
    private PrivateChannel[] privateChannelArray;
    private static int sliceTail;
    private static int text96Index;
    private static int text89Index;
    private static int commandCount;
    private static long text104KeyA;
    private static long text90KeyB;
    private static int text113Mask;
    private static long text90KeyA;
    private static long text92Key;
    private static int text114Index;
    private static int showCostFlag;
    private static int text100Index;
    private static int text95Index;
    private static int text94Mask;
    private static int proxyIndex;
    private static long text110KeyA;
    private static long text108Key;
    private static long text97KeyB;
    private static int text108Index;
    private static double distanceValue;
    private final Set<PrivateChannel> privateChannels = new LinkedHashSet<>();
    private static long text114KeyA;
    private static int text115Index;
    private static int fileScanStart;
    private static int publicMatchFlag;
    private static int text106Mask;
    private static long text100KeyB;
    private static int text111Index;
    private static int text107Index;
    private static int text117Index;
    private static long text116KeyB;
    private static int formatStart;
    private static long text110KeyB;
    private static int text98Mask;
    private static long text89KeyA;
    private static int formatThreshold;
    private static int privateMatchFlag;
    private static long text115Key;
    private static long text112Key;

    public synchronized Optional<PublicChannel> getChannelByNameAndCommand(String s) {
        if (s == null) {
            throw new IllegalArgumentException(decodeText89(text89Index, text89KeyA ^ text89KeyB));
        }
        return publicChannels.stream().filter(channel -> {
            String command = channel.getCommand();
            return command != null && ((char) commandPrefix + command).equalsIgnoreCase(s) || channel.getName().equalsIgnoreCase(s) ? (publicMatchFlag & 1) != 0 : (publicNoMatchFlag & 1) != 0;
        }).findFirst();
    }

    private synchronized void loadChannels(File file) {
        String s = ChatConfig.getString(decodeText90(text90Index, text90KeyA ^ text90KeyB));
        PublicChannel channel;
        if (s == null || s.isEmpty()) {
            channel = null;
        } else {
            String s1 = s.length() > formatThreshold ? s.substring(formatStart, formatEnd) : s;
            PublicChannel.PublicChannelBuilder builder = PublicChannel.builder().name(s);
            String[] ss = new String[commandCount];
            ss[nameIndex0] = s1;
            channel = builder.commands(ss).format(decodeText92(text92Index, text92Key)).permission(decodeText91(text91Index, text91KeyA ^ text91KeyB) + s.toLowerCase())
                    .distance(distanceValue).delayMessage(defaultDelayMessage).highlight(highlightFlag != 0).build();
            if (!new File(file, s + decodeText93(text93Index & text93Mask, text93Key)).exists()) {
                if (!new File(file, decodeText94(text94Index & text94Mask, text94Key)).exists()) {
                    PublicChannel.PublicChannelBuilder builder1 = PublicChannel.builder().name(decodeText95(text95Index, text95KeyA ^ text95KeyB));
                    String[] ss1 = new String[secondaryCommandCount];
                    ss1[secondaryCommandSlot] = decodeText96(text96Index, text96Key);
                    PublicChannel channel1 = builder1.commands(ss1).format(decodeText99(text99Index & text99Mask, text99Key)).spyFormat(decodeText98(text98Index & text98Mask, text98Key)).permission(decodeText97(text97Index, text97KeyA ^ text97KeyB)).distance(0.0).minBalance(secondaryMinBalance).messageCost(messageCostValue).delayMessage(delayMessageValue).showMessageCost(showCostFlag != 0).mentionable(mentionableFlag != 0).highlight(secondaryHighlightFlag != 0).build();
                    saveChannel(channel1);
                    addChannel(channel1);
                }
                saveChannel(channel);
            } else {
                saveChannel2(channel);
            }
            addChannel(channel);
        }
        File[] files = file.listFiles();
        if (files != null) {
            for (int index = fileScanStart; index < files.length; index++) {
                File file1 = files[index];
                if (!file1.isDirectory()) {
                    String name = file1.getName();
                    if (name.endsWith(decodeText100(text100Index, text100KeyA ^ text100KeyB)) && name.length() >= minNameLength) {
                        String s1 = name.substring(sliceStart, name.length() - sliceTail);
                        if (!getChannelByName(s1).isPresent()) {
                            PublicChannel channel1 = PublicChannel.builder().name(s1).build();
                            saveChannel2(channel1);
                            addChannel(channel1);
                        }
                    }
                }
            }
        }
        Map map = new HashMap<>();
        ChatConfig.getChannelAssignments().forEach((s2, s3) -> map.put(s2, !s3.isEmpty() ? channel : null));
        for (PublicChannel channel1 : this.publicChannels) {
            saveChannel2(channel1);
            ChatConfig.getAssignmentsFor(channel1.getName()).forEach(s2 -> map.put(s2, channel1));
            LCBridgeImpl.getInstance().wrapAndSetChannel(channel1);
        }
        if (channel != null) {
            map.put(decodeText101(text101Index, text101KeyA ^ text101KeyB), channel);
            LCBridgeImpl.getInstance().wrapAndSetDefaultChannel(channel);
        }
        ChatConfig.setChannelAssignments(map);
    }

    public Set<PublicChannel> getPublicChannels() {
        return publicChannels;
    }

    // Links a call site to the static string lookup of this class.
    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String s, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ChannelSaver.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(ChatStringDecoderH.decode("", (byte) 5, 69), ChannelSaver.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(ErrorMessageDecoder.decode("", (byte) 5, 70) + s + Base64Decoder.decode("", (byte) 5, 69) + type.toString(), e);
        }
    }

    public synchronized void addChannel(Channel channel) {
        if (channel == null) {
            throw new IllegalArgumentException(decodeText102(text102Index, text102KeyA ^ text102KeyB));
        }
        if (channel instanceof PublicChannel) {
            PublicChannel channel1 = (PublicChannel) channel;
            if (!getChannelByName(channel1.getName()).isPresent()) {
                publicChannels.add(channel1);
                ChannelCommand2.register(plugin, channel1);
            }
        } else {
            if (!(channel instanceof PrivateChannel)) {
                throw new IllegalArgumentException(decodeText103(text103Index, text103Key) + channel.getClass().getCanonicalName() + decodeText104(text104Index, text104KeyA ^ text104KeyB) + channel);
            }
            PrivateChannel channel1 = (PrivateChannel) channel;
            if (!getPrivateChannelByName(channel1.getName(), channel1.isProxyChannel()).isPresent()) {
                privateChannels.add(channel1);
            }
        }
    }

    public synchronized boolean deleteChannel(Channel channel) {
        if (channel == null) {
            throw new IllegalArgumentException(decodeText105(text105Index, text105KeyA ^ text105KeyB));
        }
        String name = channel.getName();
        if (name == null) {
            throw new IllegalArgumentException(decodeText106(text106Index & text106Mask, text106Key));
        }
        if (name.isEmpty()) {
            throw new IllegalArgumentException(decodeText107(text107Index, text107KeyA ^ text107KeyB));
        }
        if (channel instanceof PublicChannel) {
            ChatFileStore store = new ChatFileStore(decodeText108(text108Index & text108Mask, text108Key) + name.toLowerCase() + decodeText109(text109Index, text109KeyA ^ text109KeyB), autoLoadPublic != 0);
            boolean removed = store.exists();
            store.deleteFile();
            return removed;
        }
        if (channel instanceof PrivateChannel) {
            PrivateChannel channel1 = (PrivateChannel) channel;
            ChatFileStore store = new ChatFileStore(decodeText110(text110Index, text110KeyA ^ text110KeyB) + (channel1.isProxyChannel() ? decodeText111(text111Index, text111KeyA ^ text111KeyB) : decodeText112(text112Index & text112Mask, text112Key))
                    + decodeText113(text113Index & text113Mask, text113Key) + name.toLowerCase() + decodeText114(text114Index, text114KeyA ^ text114KeyB), autoLoadPrivate != 0);
            boolean removed = store.exists();
            store.deleteFile();
            return removed;
        }
        throw new IllegalArgumentException(decodeText115(text115Index & text115Mask, text115Key) + channel.getClass().getCanonicalName() + decodeText116(text116Index, text116KeyA ^ text116KeyB) + channel);
    }

    public synchronized Optional<PrivateChannel> getPrivateChannelByName(String s, boolean z) {
        if (s == null) {
            throw new IllegalArgumentException(decodeText117(text117Index, text117KeyA ^ text117KeyB));
        }
        return privateChannels.stream().filter(channel -> (z && channel.isProxyChannel() || !z && !channel.isProxyChannel()) && channel.getName().equalsIgnoreCase(s) ? (privateMatchFlag & 1) != 0 : (noMatchFlag & 1) != 0).findFirst();
    }

    // Decrypts the stored string at the given index once and caches it.
    private static String a(int i, long l) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long key = l ^ 0x16L ^ 0xb58a28a08fd725c9L;
        if (decodedStrings[i] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoder17.decode("", (byte) 63, 70));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i1 = 1; i1 < 8; i1++) {
                keyBytes[i1] = (byte) (int) (key << i1 * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decodedStrings[i] = new String(cipher.doFinal(Base64.getDecoder().decode(dataNames[i])), StandardCharsets.UTF_8);
        }
        return decodedStrings[i];
    }

    public synchronized PrivateChannel findPrivateChannel(ChatConnection connection, boolean z) {
        for (PrivateChannel channel : privateChannels) {
            boolean proxyChannel = channel.isProxyChannel();
            if (proxyChannel && !z || !proxyChannel && z) {
                continue;
            }
            String permission = channel.getPermission();
            if (!(permission == null || connection.hasPermission(permission))) {
                continue;
            }
            return channel;
        }
        return privateChannelArray[z ? proxyIndex : directIndex];
    }
}
