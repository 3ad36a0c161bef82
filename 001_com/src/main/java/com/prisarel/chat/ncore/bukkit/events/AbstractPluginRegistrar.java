/*
 * Base listener that remembers the plugin it is registered with and hooks itself into that
 * plugin's server event dispatch.
 */
package com.prisarel.chat.ncore.bukkit.events;

public abstract class AbstractPluginRegistrar<Plugin> implements PluginEventRegistrar {

    public Plugin plugin;

    @Override
    public void register(Object plugin) {
        this.plugin = (Plugin) plugin;
        org.bukkit.plugin.Plugin p = (org.bukkit.plugin.Plugin) plugin;
        p.getServer().getPluginManager().registerEvents(this, p);
    }

}
