package com.prisarel.chat;

import com.prisarel.chat.api.events.internal.LegacyChatEvent;
import com.prisarel.chat.ncore.bukkit.events.CancellableEvent;

/**
 * Base for chat events that can be cancelled; the flag chooses async dispatch.
 */
public abstract class AbstractChatEvent4
extends CancellableEvent {
    protected LegacyStopwatch details;

    /**
     * Every instance starts with a fresh LegacyStopwatch set on the formatter field.
     */
    public AbstractChatEvent4(boolean asyncInvocation) {
        super(asyncInvocation);
        ((LegacyChatEvent) (Object) this).formatter = new LegacyStopwatch();
    }
}
