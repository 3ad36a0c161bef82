package com.prisarel.chat;

import com.prisarel.chat.api.events.internal.nChatEvent;
import com.prisarel.chat.ncore.bukkit.events.CancellableEvent;

public abstract class TimedCancellableEvent extends CancellableEvent {

    protected Stopwatch stopwatch;

    /**
     * The async flag passes straight to CancellableEvent; the constructor also stores a new
     * Stopwatch through the nChatEvent view of this object, so it starts timing when the event is
     * created.
     */
    public TimedCancellableEvent(boolean async) {
        super(async);
        ((nChatEvent) (Object) this).state = new Stopwatch();
    }

}
