package com.prisarel.chat;

import com.prisarel.chat.api.events.internal.LegacyChatEvent;
import com.prisarel.chat.ncore.bukkit.events.CancellableEvent;

public abstract class BaseChatEvent2 extends CancellableEvent {
   protected LegacyStopwatch chatData;

   /**
    * Every new event starts with its own fresh LegacyStopwatch in the state field.
    */
   public BaseChatEvent2(boolean async) {
      super(async);
      // the state field is declared on the API event type
      ((LegacyChatEvent) (Object) this).state = new LegacyStopwatch();
   }
}
