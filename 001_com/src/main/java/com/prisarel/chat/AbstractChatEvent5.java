package com.prisarel.chat;

import com.prisarel.chat.api.events.internal.LegacyChatEvent;
import com.prisarel.chat.ncore.bukkit.events.CancellableEvent;

public abstract class AbstractChatEvent5 extends CancellableEvent {
   protected LegacyStopwatch payload;

   /**
    * The async flag goes to the superclass event, and each new event gets its own fresh
    * LegacyStopwatch.
    */
   public AbstractChatEvent5(boolean async) {
      super(async);
      ((LegacyChatEvent)(Object)this).state = new LegacyStopwatch();
   }
}
