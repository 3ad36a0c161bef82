package com.prisarel.chat;

/**
 * The load and disable steps of the older Bukkit main (its files call it PluginHost, a name the
 * newer bootstraps use for another class; NChatPlugin2 says initialize, ChatPlugin5 load/unload).
 * No folder held it; written as the newer form's Bukkit load and disable hooks do (006 nChat puts the
 * LegendChat bridge in while it loads and takes it out while it disables), with the same bridge,
 * {@link BridgePlugin}, over the older main.
 */
public final class LegacyPluginHost {

    private LegacyPluginHost() {
    }

    public static void start(LegacyChat plugin) {
        BridgePlugin.inject(plugin, plugin.getServer().getPluginManager());
    }

    public static void stop(LegacyChat plugin) {
        BridgePlugin.uninject(plugin.getServer().getPluginManager());
    }
}
