package com.prisarel.chat;

import com.prisarel.chat.api.events.internal.nChatEvent;
import com.prisarel.chat.ncore.bukkit.events.CancellableEvent;

public abstract class BaseChatEvent2 extends CancellableEvent {
   protected Stopwatch chatData;

   /**
    * Every new event starts with its own fresh Stopwatch in the state field.
    */
   public BaseChatEvent2(boolean async) {
      super(async);
      // the state field is declared on the API event type
      ((nChatEvent) (Object) this).state = new Stopwatch();
   }
}
