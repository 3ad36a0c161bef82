/*
 * Generic base type that keeps a plugin reference for subclasses implementing
 * LegacyListenerRegistrar.
 */
package com.prisarel.chat;

import com.prisarel.chat.ncore.bungee.events.ListenerRegistrar;

public abstract class AbstractPluginComponent<Plugin> implements LegacyListenerRegistrar {

    protected Plugin plugin;
}
