/*
 * Stores the plugin passed to register and registers this object as a listener with that plugin's
 * proxy plugin manager.
 */
package com.prisarel.chat.ncore.bungee.events;

public abstract class AbstractListenerRegistrar<Plugin> implements ListenerRegistrar {

    public Plugin plugin;

    @Override
    public <T> void register(T plugin) {
        // The cast to the type parameter is unchecked and erased, so a wrong argument is only
        // caught by the cast on the next line.
        this.plugin = (Plugin) plugin;
        net.md_5.bungee.api.plugin.Plugin p = (net.md_5.bungee.api.plugin.Plugin) plugin;
        p.getProxy().getPluginManager().registerListener(p, this);
    }
}
