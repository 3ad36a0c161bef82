package com.prisarel.chat;

import com.prisarel.chat.api.events.internal.nChatEvent;
import com.prisarel.chat.ncore.bukkit.events.CancellableEvent;

public abstract class BaseMessageEvent extends CancellableEvent {

    protected RelativeTimeFormatter messageState;

    /**
     * Every event built through this constructor gets its own new RelativeTimeFormatter.
     */
    public BaseMessageEvent(boolean async) {
        super(async);
        ((nChatEvent) (Object) this).timeFormatter = new RelativeTimeFormatter();
    }
}
