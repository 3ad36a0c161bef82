package com.prisarel.chat;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.prisarel.chat.api.lc.bridge.LCBridgeHolder;
import com.prisarel.chat.channel.PublicChannel;

import org.junit.jupiter.api.Test;

/**
 * Hooks, LegendChat bridge: the bridge registers itself for the LegendChat-compatible API when it
 * is first used, and has no LegendChat view of a channel the channel store never handed it.
 * (PluginHooks and the other hooks stop at their hidden strings in class initialisation.)
 */
class LegendChatBridgeHookTest {

    @Test
    void theBridgeIsRegisteredAndKnowsOnlyTheChannelsItWasGiven() {
        ChatLCBridge bridge = ChatLCBridge.getInstance();

        assertSame(bridge, LCBridgeHolder.get());
        assertNull(bridge.cachedChannel(PublicChannel.builder().name("never-wrapped").build()));
    }
}
