/*
 * Abstract cancellable event that gives its subclasses a protected stopwatch field.
 */
package com.prisarel.chat;

import com.prisarel.chat.ncore.bukkit.events.CancellableEvent;

public abstract class CancellableChatEvent4 extends CancellableEvent {

    protected LegacyStopwatch chatContext;

}
