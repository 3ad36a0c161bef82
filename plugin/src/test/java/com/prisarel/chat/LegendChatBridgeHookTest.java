package com.prisarel.chat;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prisarel.chat.api.lc.bridge.LCBridgeHolder;
import com.prisarel.chat.channel.PublicChannel;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;

import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.junit.jupiter.api.Test;

/**
 * Hooks, LegendChat bridge: the bridge registers itself for the LegendChat-compatible API when it
 * is first used, and has no LegendChat view of a channel the channel store never handed it; the
 * bridge's plug-in entry has listeners made by nChat's own loader.
 * (PluginHooks and the other hooks stop at their hidden strings in class initialisation.)
 */
class LegendChatBridgeHookTest {

    @Test
    void theBridgeIsRegisteredAndKnowsOnlyTheChannelsItWasGiven() {
        ChatLCBridge bridge = ChatLCBridge.getInstance();

        assertSame(bridge, LCBridgeHolder.get());
        assertNull(bridge.cachedChannel(PublicChannel.builder().name("never-wrapped").build()));
    }

    @Test
    void aListenerForTheBridgePluginIsMadeByTheWrappedPluginsLoader() throws Exception {
        PluginDescriptionFile description = new PluginDescriptionFile("nChat", "1", "com.prisarel.chat.nChat");
        JavaPluginLoader javaLoader = new JavaPluginLoader(null);
        Plugin wrapped = (Plugin) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Plugin.class},
                (proxy, method, args) -> method.getName().equals("getDescription") ? description
                        : method.getName().equals("getPluginLoader") ? javaLoader : null);
        Constructor<BridgePlugin> constructor = BridgePlugin.class.getDeclaredConstructor(Plugin.class);
        constructor.setAccessible(true);
        BridgePlugin bridge = constructor.newInstance(wrapped);

        assertTrue(bridge.getPluginLoader().createRegisteredListeners(new Listener() {}, bridge).isEmpty());
    }
}
