package com.prisarel.chat;

import com.prisarel.chat.api.events.internal.LegacyChatEvent;
import com.prisarel.chat.ncore.bukkit.events.CancellableEvent;

public abstract class TimedCancellableEvent extends CancellableEvent {

    protected LegacyStopwatch stopwatch;

    /**
     * The async flag passes straight to CancellableEvent; the constructor also stores a new
     * LegacyStopwatch through the LegacyChatEvent view of this object, so it starts timing when the event is
     * created.
     */
    public TimedCancellableEvent(boolean async) {
        super(async);
        ((LegacyChatEvent) (Object) this).state = new LegacyStopwatch();
    }

}
