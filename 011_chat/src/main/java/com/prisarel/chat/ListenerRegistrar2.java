package com.prisarel.chat;

public interface ListenerRegistrar2 extends ChannelTargetArray, org.bukkit.event.Listener {

    @Override
    default void register(Object host) {
        // The host must be a BukkitPluginBootstrap; any other type fails with ClassCastException.
        org.bukkit.plugin.java.JavaPlugin plugin = ((BukkitPluginBootstrap) host).getPlugin();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }
}
