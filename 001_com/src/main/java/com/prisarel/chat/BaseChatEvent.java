package com.prisarel.chat;

import com.prisarel.chat.api.events.internal.nChatEvent;
import com.prisarel.chat.ncore.bukkit.events.CancellableEvent;

public abstract class BaseChatEvent extends CancellableEvent {

    protected RelativeTimeFormatter chatState;

    /**
     * Every event built through this constructor gets its own new RelativeTimeFormatter.
     */
    public BaseChatEvent(boolean async) {
        super(async);
        ((nChatEvent) (Object) this).timeFormatter = new RelativeTimeFormatter();
    }
}
