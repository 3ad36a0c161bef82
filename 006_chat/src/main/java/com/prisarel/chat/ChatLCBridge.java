/*
 * Serves as the single LCBridge instance and registers itself with LCBridgeHolder as soon as the
 * class loads. It wraps each PublicChannel in a CachedChannel and stores it by lowercased name,
 * keeps the default channel apart from that cache, and passes itself to each NChatChannelManager
 * it creates. The remaining queries read their settings straight from ChannelRegistry.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.lc.bridge.ChannelManagerBridge;
import com.prisarel.chat.api.lc.bridge.LCBridge;
import com.prisarel.chat.api.lc.bridge.LCBridgeHolder;
import com.prisarel.chat.channel.PublicChannel;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class ChatLCBridge implements LCBridge {

    private static final ChatLCBridge instance = new ChatLCBridge();

    /**
     * Keys are lowercased names, so lookups ignore case, and a channel whose name differs only in
     * case replaces the earlier entry.
     */
    final Map<String, CachedChannel> channelCache = new HashMap<>();
    CachedChannel defaultChannel;

    private ChatLCBridge() { }

    public static ChatLCBridge getInstance() {
        return instance;
    }

    @Override
    public ChannelManagerBridge createChannelManager() {
        return new NChatChannelManager(this);
    }

    public void wrapAndSetChannel(PublicChannel channel) {
        channelCache.put(channel.getName().toLowerCase(), new CachedChannel(channel));
    }

    public void wrapAndSetDefaultChannel(PublicChannel channel) {
        defaultChannel = new CachedChannel(channel);
    }

    public boolean showNoOneHearsYou() {
        return ChannelRegistry.noOneHearsYou.isEnabled();
    }

    @Nullable
    public CachedChannel cachedChannel(PublicChannel channel) {
        // Returns null when no channel with this name, in any case, was passed to
        // wrapAndSetChannel; the default channel is not looked up here.
        return channelCache.get(channel.getName().toLowerCase());
    }

    public boolean usingProxy() {
        return ChannelRegistry.isProxyEnabled();
    }

    public boolean usingCensor() {
        // Censoring counts as on when the censor word setting, formatted with no arguments, gives
        // a non-empty result.
        return !ChannelRegistry.censorWords.formatList(new Object[0]).isEmpty();
    }

    static {
        LCBridgeHolder.init(instance);
    }
}
