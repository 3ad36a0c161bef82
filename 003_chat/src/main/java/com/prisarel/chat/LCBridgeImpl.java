/*
 * Singleton bridge that exposes chat settings and channels to the LC API; the static initializer
 * creates the only instance and hands it to LCBridgeHolder. Public channels are wrapped in
 * ChannelAdapter and cached by lowercased name, so lookups ignore case, while the default channel
 * is kept outside that map. Setting queries read ChatConfig on every call.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.lc.bridge.ChannelManagerBridge;
import com.prisarel.chat.api.lc.bridge.LCBridge;
import com.prisarel.chat.api.lc.bridge.LCBridgeHolder;
import com.prisarel.chat.channel.PublicChannel;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class LCBridgeImpl implements LCBridge {

    private static int censorFlagFallback;
    private static int censorFlagPrimary;
    private static final LCBridgeImpl instance;

    static {
        // 83 mod 32 = 19 and 524288 is 2^19, so this rotation yields 1.
        censorFlagPrimary = (524288 >>> 83 | 524288 << -83) & ~0;
        // Reversing zero gives 0.
        censorFlagFallback = Integer.reverse(0);
        LCBridgeHolder.init(instance = new LCBridgeImpl());
    }


    /**
     * Keyed by lowercased channel name, so a channel whose name differs only in case replaces the
     * earlier entry.
     */
    final Map<String, ChannelAdapter> channelCache = new HashMap<>();
    private static int emptyArgCount = Integer.reverse(0);
    ChannelAdapter defaultChannel;

    private LCBridgeImpl() {
    }

    public void wrapAndSetChannel(PublicChannel channel) {
        channelCache.put(channel.getName().toLowerCase(), new ChannelAdapter(channel));
    }

    public void wrapAndSetDefaultChannel(PublicChannel channel) {
        this.defaultChannel = new ChannelAdapter(channel);
    }

    public boolean usingProxy() {
        return ChatConfig.proxyEnabled();
    }

    @Nullable
    public ChannelAdapter cachedChannel(PublicChannel channel) {
        return channelCache.get(channel.getName().toLowerCase());
    }

    public boolean usingCensor() {
        // A non-empty word list returns the low bit of censorFlagPrimary (1, so true); an empty
        // list returns that of censorFlagFallback (0, so false).
        return !ChatConfig.censor.getWords(new Object[emptyArgCount]).isEmpty() ? (censorFlagPrimary & 1) != 0 : (censorFlagFallback & 1) != 0;
    }

    public boolean showNoOneHearsYou() {
        return ChatConfig.noOneHearsYou.isEnabled();
    }

    public static LCBridgeImpl getInstance() {
        return instance;
    }

    public ChannelManagerBridge createChannelManager() {
        // Builds a new manager bound to this bridge on every call.
        return new NChatChannelManager(this);
    }
}
