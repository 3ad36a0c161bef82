package com.prisarel.chat;

import com.prisarel.chat.api.events.internal.nChatEvent;
import com.prisarel.chat.ncore.bukkit.events.CancellableEvent;

public abstract class AbstractChatEvent5 extends CancellableEvent {
   protected RelativeTimeFormatter payload;

   /**
    * The async flag goes to the superclass event, and each new event gets its own fresh
    * RelativeTimeFormatter.
    */
   public AbstractChatEvent5(boolean async) {
      super(async);
      ((nChatEvent)(Object)this).state = new RelativeTimeFormatter();
   }
}
