/*
 * A singleton LCBridge that registers itself with LCBridgeHolder on class load, answers rule
 * queries from ChannelRules, and wraps PublicChannel objects in PublicChannelAdapter instances
 * kept as one default plus a cache.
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

    static {
        // Static initializers run in textual order, so instance is already set when the holder
        // receives it.
        LCBridgeHolder.init(instance);
    }

    // evaluates to 0
    private static int noArgs = (0 >>> 221 | 0 << ~221 + 1) & ~0;
    // evaluates to 1
	private static int censorFlag = 2048 >>> 75 | 2048 << ~75 + 1;
    // evaluates to 0
    private static int noCensorFlag = 0 >>> 236 | 0 << -236;

    PublicChannelAdapter defaultChannel;
    /**
     * Keys are lower-cased names, so names differing only in case share one entry, and a later
     * wrap replaces the earlier adapter.
     */
    final Map<String, PublicChannelAdapter> channelCache = new HashMap<>();

    private ChatLCBridge() {
    }

    @Override
    public ChannelManagerBridge createChannelManager() {
        return new BridgedChannelManager(this);
    }

    @Override
    public boolean showNoOneHearsYou() {
        return ChannelRules.showNoOneHearsYou.asBoolean();
    }

    public boolean usingProxy() {
        return ChannelRules.usingProxy();
    }

    public boolean usingCensor() {
		// The result is true exactly when the censor filter is non-empty, because censorFlag & 1
		// is 1 and noCensorFlag & 1 is 0.
		return !ChannelRules.censorFilter.get(new Object[noArgs]).isEmpty() ? (censorFlag & 1) != 0
				: (noCensorFlag & 1) != 0;
    }

    public void wrapAndSetChannel(PublicChannel channel) {
        channelCache.put(channel.getName().toLowerCase(), new PublicChannelAdapter(channel));
    }

    public void wrapAndSetDefaultChannel(PublicChannel channel) {
        defaultChannel = new PublicChannelAdapter(channel);
    }

    @Nullable
    public PublicChannelAdapter cachedChannel(PublicChannel channel) {
        // Returns null when no channel with that lower-cased name has been wrapped.
        return channelCache.get(channel.getName().toLowerCase());
    }

    public static ChatLCBridge getInstance() {
        return instance;
    }
}
