package com.prisarel.chat.api.events.internal;

import com.prisarel.chat.ncore.bukkit.events.CancellableEvent;
import com.prisarel.chat.Stopwatch;

public abstract class nChatEvent extends CancellableEvent {

    /**
     * Each event gets its own Stopwatch, created when the event is constructed.
     */
    public Stopwatch state = new Stopwatch();

    public nChatEvent(boolean async) {
        super(async);
    }
}
