package com.prisarel.chat;

import com.prisarel.chat.api.events.internal.LegacyChatEvent;
import com.prisarel.chat.ncore.bukkit.events.CancellableEvent;

/**
 * The constructor replaces the state field on every instance, so subclasses start with a fresh
 * LegacyStopwatch.
 */
public abstract class CancellableChatEvent6 extends CancellableEvent {

    protected LegacyStopwatch extraData;

    public CancellableChatEvent6(boolean async) {
        super(async);
        ((LegacyChatEvent)(Object) this).state = new LegacyStopwatch();
    }
}
