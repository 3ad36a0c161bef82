/*
 * Handles player join and quit events. On join it resolves the chat user, calls
 * MoneyCharge.acquireLock with the database and channel registry, and schedules a
 * sendPlayers(null) call on the message listener. On quit it takes the user's MoneyCharge holder,
 * untracks the sender, passes the leaving player to sendPlayers, and schedules a database save of
 * the holder's settings.
 */
package com.prisarel.chat;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class BukkitPlayerListener implements PluginRegistrar {

  private final nChat plugin;
  private static int runFlag = 64 >>> 102 | 64 << ~102 + 1;

  public BukkitPlayerListener(nChat plugin) {
    this.plugin = plugin;
  }

  @EventHandler
  public void onJoin(PlayerJoinEvent event) {
    ChatUser user = plugin.getEventBus().getPlayerByObject(event.getPlayer());
    MoneyCharge.acquireLock(plugin.getDatabase(), plugin.getChannelRegistry(), user);
    ChatMessageListener proxy = plugin.getMessageListener();
    if (proxy != null) {
      plugin.getRuntime().schedule(runFlag != 0, () -> proxy.sendPlayers(null));
    }
  }

  @EventHandler
  public void onQuit(PlayerQuitEvent event) {
    Player player = event.getPlayer();
    ChatUser user = plugin.getEventBus().getPlayerByObject(player);

    // The holder is taken before the sender is untracked, and the save is scheduled only when a
    // holder was returned.
    MoneyCharge holder = MoneyCharge.takeInstance(user);
    ChannelMessageSender.untrackSender(user);
    ChatMessageListener proxy = plugin.getMessageListener();
    if (proxy != null) {
      proxy.sendPlayers(player);
    }
    if (holder != null) {
      // The lambda captures player and holder, so the save uses the unique id and settings taken
      // at quit time.
      plugin.getRuntime().schedule(runFlag != 0, () -> plugin
          .getDatabase()
          .savePage(player.getUniqueId(), holder.getSettings()));
    }
  }
}
