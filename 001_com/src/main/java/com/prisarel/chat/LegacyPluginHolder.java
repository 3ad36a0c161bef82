package com.prisarel.chat;

import com.prisarel.chat.ncore.bungee.events.ListenerRegistrar;

public abstract class LegacyPluginHolder<Plugin> implements LegacyListenerRegistrar {

    protected Plugin plugin;
}
