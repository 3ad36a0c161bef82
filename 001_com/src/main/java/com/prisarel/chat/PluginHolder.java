package com.prisarel.chat;

import com.prisarel.chat.ncore.bungee.events.ListenerRegistrar;

public abstract class PluginHolder<Plugin> implements ListenerRegistrar {

    protected Plugin plugin;
}
