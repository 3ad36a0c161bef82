/*
 * Base listener type holding a protected reference to its owning plugin.
 */
package com.prisarel.chat;

import com.prisarel.chat.ncore.bukkit.events.PluginEventListener;

public abstract class AbstractPluginHolder2<Plugin> implements PluginEventListener {
	protected Plugin plugin;
}
