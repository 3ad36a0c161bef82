package com.prisarel.chat;

import com.prisarel.chat.ncore.bukkit.events.CancellableEvent;

public abstract class BaseMessageEvent extends CancellableEvent {

    protected LegacyStopwatch messageState;

    /**
     * Every event built through this constructor gets its own new LegacyStopwatch.
     */
    public BaseMessageEvent(boolean async) {
        super(async);
        this.messageState = new LegacyStopwatch();
    }
}
