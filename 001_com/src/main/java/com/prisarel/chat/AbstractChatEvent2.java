/*
 * Base for cancellable chat events, built sync or async, that gives each new instance a fresh
 * LegacyStopwatch.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.internal.LegacyChatEvent;
import com.prisarel.chat.ncore.bukkit.events.CancellableEvent;

public abstract class AbstractChatEvent2 extends CancellableEvent {

    protected LegacyStopwatch chatState;

    /**
     * The cast through Object compiles for any type, but succeeds at runtime only if this instance
     * is a LegacyChatEvent.
     */
    public AbstractChatEvent2(boolean async) {
        super(async);
        ((LegacyChatEvent) (Object) this).stopwatch = new LegacyStopwatch();
    }
}
