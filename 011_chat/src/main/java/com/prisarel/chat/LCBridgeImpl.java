package com.prisarel.chat;

import com.prisarel.chat.api.lc.bridge.ChannelManagerBridge;
import com.prisarel.chat.api.lc.bridge.LCBridge;
import com.prisarel.chat.api.lc.bridge.LCBridgeHolder;
import com.prisarel.chat.channel.PublicChannel;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import lombok.Generated;

public class LCBridgeImpl
        implements LCBridge {
    private static int defaultCensorFlag = 1;
    private static int censorFlag = 0;
    private static final LCBridgeImpl INSTANCE = new LCBridgeImpl();
    final Map<String, ChannelWrapper2> channelWrappers = new HashMap();
    ChannelWrapper2 defaultChannel;

    public static LCBridgeImpl getInstance() {
        return INSTANCE;
    }

    public boolean showNoOneHearsYou() {
        return ChatSettings.publicFormatEnabled.getBoolean();
    }

    public boolean usingProxy() {
        return ChatSettings.isUsingProxy();
    }

    public ChannelManagerBridge createChannelManager() {
        return new ChannelManagerImpl(this);
    }

    public boolean usingCensor() {
        if (!ChatSettings.tierOneBound.getValue(new Object[0]).isEmpty()) {
            return (defaultCensorFlag & 1L) != 0L;
        }
        return (censorFlag & 1L) != 0L;
    }

    public void wrapAndSetChannel(PublicChannel channel) {
        this.channelWrappers.put(channel.getName().toLowerCase(), new ChannelWrapper2(channel));
    }

    @Nullable
    public ChannelWrapper2 cachedChannel(PublicChannel channel) {
        return this.channelWrappers.get(channel.getName().toLowerCase());
    }

    public void wrapAndSetDefaultChannel(PublicChannel channel) {
        this.defaultChannel = new ChannelWrapper2(channel);
    }

    @Generated
    private LCBridgeImpl() {
    }

    static {
        LCBridgeHolder.init(INSTANCE);
    }
}
