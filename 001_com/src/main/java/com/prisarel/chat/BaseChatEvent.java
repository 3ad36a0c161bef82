package com.prisarel.chat;

import com.prisarel.chat.ncore.bukkit.events.CancellableEvent;

public abstract class BaseChatEvent extends CancellableEvent {

    protected LegacyStopwatch chatState;

    /**
     * Every event built through this constructor gets its own new LegacyStopwatch.
     */
    public BaseChatEvent(boolean async) {
        super(async);
        this.chatState = new LegacyStopwatch();
    }
}
