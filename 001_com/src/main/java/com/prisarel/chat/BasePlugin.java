/*
 * Abstract base type, generic over a parameter named Plugin, that implements
 * LegacyListenerRegistrar and adds no members.
 */
package com.prisarel.chat;

import com.prisarel.chat.ncore.bungee.events.ListenerRegistrar;

public abstract class BasePlugin<Plugin> implements LegacyListenerRegistrar {
}
