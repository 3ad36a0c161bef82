/*
 * Base type for cancellable events about a player, holding that player's wrapper for subclasses.
 */
package com.prisarel.chat;

import com.prisarel.chat.ncore.bukkit.events.CancellableEvent;

public abstract class AbstractPlayerEvent extends CancellableEvent {

    protected LegacyStopwatch player;

}
