package com.prisarel.chat;

import com.prisarel.chat.api.events.internal.nChatEvent;
import com.prisarel.chat.ncore.bukkit.events.CancellableEvent;

/**
 * The constructor replaces the state field on every instance, so subclasses start with a fresh
 * RelativeTimeFormatter.
 */
public abstract class CancellableChatEvent6 extends CancellableEvent {

    protected RelativeTimeFormatter extraData;

    public CancellableChatEvent6(boolean async) {
        super(async);
        ((nChatEvent)(Object) this).state = new RelativeTimeFormatter();
    }
}
