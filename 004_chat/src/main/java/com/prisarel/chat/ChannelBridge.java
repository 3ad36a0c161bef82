package com.prisarel.chat;

import com.prisarel.chat.api.lc.bridge.ChannelManagerBridge;
import com.prisarel.chat.api.lc.bridge.LCBridge;
import com.prisarel.chat.api.lc.bridge.LCBridgeHolder;
import com.prisarel.chat.channel.PublicChannel;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import lombok.Generated;

public class ChannelBridge implements LCBridge {
    final Map<String, CachedChannel> channels = new HashMap<>();
    CachedChannel defaultChannel;

    @Nullable
    public CachedChannel cachedChannel(PublicChannel channel) {
        return channels.get(channel.getName().toLowerCase());
    }

    private static final ChannelBridge instance = new ChannelBridge();

    public static ChannelBridge getInstance() {
        return instance;
    }

    public boolean showNoOneHearsYou() {
        return ChatConfig.settings.showNoOneHearsYou();
    }

    public boolean usingProxy() {
        return ChatConfig.usingProxy();
    }

    public void wrapAndSetChannel(PublicChannel channel) {
        channels.put(channel.getName().toLowerCase(), new CachedChannel(channel));
    }

    public boolean usingCensor() {
        if (!ChatConfig.censoredWords.list(new Object[noArgs])
                .isEmpty()) {
            if ((censorWhenHeard & 1) != 0) return true;
            return false;
        }
        if ((censorDefault & 1) != 0) return true;
        return false;
    }

    @Generated
    private ChannelBridge() {}

    public void wrapAndSetDefaultChannel(PublicChannel channel) {
        defaultChannel = new CachedChannel(channel);
    }

    public ChannelManagerBridge createChannelManager() {
        return new ChannelManagerBridgeImpl(this);
    }

    private static int noArgs = Integer.reverse(0);
    private static int censorWhenHeard = Integer.reverse(Integer.MIN_VALUE);
    private static int censorDefault = ((0 >>> 86 | 0 << ~86 + 1) & (0 ^ ~0));

    static {
        LCBridgeHolder.init(getInstance());
    }
}
