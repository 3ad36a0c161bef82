/*
 * Base for event registrars that hold a plugin of any type.
 */
package com.prisarel.chat;

import com.prisarel.chat.ncore.bukkit.events.PluginEventRegistrar;

public abstract class AbstractPluginHolder3<Plugin> implements PluginEventRegistrar {

    protected Plugin plugin;
}
