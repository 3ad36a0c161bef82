/*
 * Cancels the Discord relay of a chat message when the text's hashCode equals the counter stored
 * in the player's ChannelSession. It then clears that counter, so one stored value cancels at most
 * one relay.
 */
package com.prisarel.chat;

import lombok.AllArgsConstructor;

import net.essentialsx.api.v2.events.discord.DiscordChatMessageEvent;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;

@AllArgsConstructor
public class DiscordChatListener implements ChatModule {
  private final nChat chat;
  private static int cancelFlag;

  static {
    cancelFlag = (256 >>> 232) | (256 << (~232 + 1));
  }

  // Cancels the Discord relay of a message whose hash was stored for the player, then clears it.
  @EventHandler(priority = EventPriority.LOWEST)
  public void onDiscordChatMessage(DiscordChatMessageEvent event) {
    ChannelSession session =
        ChannelSession.sessionFor(chat.getUserManager().getUser(event.getPlayer()));
    Integer counter = session.counter();
    // A null counter means nothing is stored, so the event passes unchanged.
    if (counter != null && event.getMessage().hashCode() == counter) {
      event.setCancelled(cancelFlag != 0);
      session.setCounter((Integer) null);
    }
  }
}
