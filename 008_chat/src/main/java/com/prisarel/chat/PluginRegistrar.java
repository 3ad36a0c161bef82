package com.prisarel.chat;

import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public interface PluginRegistrar extends Argument, Listener {
    @Override
    default void register(Object plugin) {
        JavaPlugin bukkitPlugin = ((ChatPlugin) plugin).getPlugin();
        bukkitPlugin.getServer().getPluginManager().registerEvents(this, bukkitPlugin);
    }
}
