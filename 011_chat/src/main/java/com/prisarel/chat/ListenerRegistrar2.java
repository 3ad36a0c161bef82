package com.prisarel.chat;

public interface ListenerRegistrar2 extends ChannelTargetArray, org.bukkit.event.Listener {

    @Override
    default void accept(Object host) {
        // The host must be a BukkitChatBootstrap; any other type fails with ClassCastException.
        org.bukkit.plugin.java.JavaPlugin plugin = ((BukkitChatBootstrap) host).getBukkitLoader();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }
}
