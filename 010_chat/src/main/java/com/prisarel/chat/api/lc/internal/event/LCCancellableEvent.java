/*
 * Adds a Lombok-generated cancelled flag to LCPluginEvent so it satisfies Bukkit's Cancellable;
 * the constructors only delegate to the parent.
 */
package com.prisarel.chat.api.lc.internal.event;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.event.Cancellable;

public class LCCancellableEvent extends LCPluginEvent implements Cancellable {

    @Getter @Setter
    protected boolean cancelled;

    public LCCancellableEvent() {
        super();
    }

    public LCCancellableEvent(boolean async) {
        super(async);
    }
}
