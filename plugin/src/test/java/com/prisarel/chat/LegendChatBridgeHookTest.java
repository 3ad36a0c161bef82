package com.prisarel.chat;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.prisarel.chat.api.lc.bridge.LCBridgeHolder;
import com.prisarel.chat.channel.PublicChannel;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * Hooks, LegendChat bridge: the bridge registers itself for the LegendChat-compatible API when it
 * is first used, and has no LegendChat view of a channel the channel store never handed it.
 * ChatLCBridge belongs to the 006 Bukkit cluster, which is not in the build yet: it is reached by
 * name, and the test is skipped until the cluster is in. (PluginHooks and the other hooks stop at
 * their hidden strings in class initialisation.)
 */
class LegendChatBridgeHookTest {

    @Test
    void theBridgeIsRegisteredAndKnowsOnlyTheChannelsItWasGiven() throws Exception {
        Class<?> type;
        try {
            type = Class.forName("com.prisarel.chat.ChatLCBridge");
        } catch (ClassNotFoundException e) {
            Assumptions.abort("ChatLCBridge (006 Bukkit cluster) is not in the build yet");
            return;
        }
        Object bridge = type.getMethod("getInstance").invoke(null);

        assertSame(bridge, LCBridgeHolder.get());
        assertNull(type.getMethod("cachedChannel", PublicChannel.class)
                .invoke(bridge, PublicChannel.builder().name("never-wrapped").build()));
    }
}
