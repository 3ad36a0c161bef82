package com.prisarel.chat;

import com.prisarel.chat.api.events.internal.nChatEvent;
import com.prisarel.chat.ncore.bukkit.events.CancellableEvent;

public abstract class AbstractChatEvent2 extends CancellableEvent {

    protected Stopwatch chatState;

    public AbstractChatEvent2(boolean async) {
        super(async);
        ((nChatEvent) (Object) this).stopwatch = new Stopwatch();
    }
}
