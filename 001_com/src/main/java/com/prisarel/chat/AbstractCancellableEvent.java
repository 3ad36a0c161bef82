/*
 * Cancellable event base giving subclasses a protected LegacyStopwatch field.
 */
package com.prisarel.chat;

import com.prisarel.chat.ncore.bukkit.events.CancellableEvent;

public abstract class AbstractCancellableEvent extends CancellableEvent {

    protected LegacyStopwatch eventId;

}
