package com.prisarel.chat.api.events.internal;

import com.prisarel.chat.ncore.bukkit.events.CancellableEvent;
import com.prisarel.chat.LegacyStopwatch;

public abstract class LegacyChatEvent extends CancellableEvent {

    /**
     * Each event gets its own LegacyStopwatch, created when the event is constructed.
     */
    public LegacyStopwatch state = new LegacyStopwatch();

    public LegacyChatEvent(boolean async) {
        super(async);
    }
}
