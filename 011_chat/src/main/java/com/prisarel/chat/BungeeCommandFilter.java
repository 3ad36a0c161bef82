package com.prisarel.chat;

import io.github.waterfallmc.waterfall.event.ProxyDefineCommandsEvent;

import java.util.Locale;
import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.event.EventHandler;
import net.md_5.bungee.event.EventPriority;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class BungeeCommandFilter implements BungeeListener {

  private static int REMOVE_FLAG = 1;
  private static int KEEP_FLAG = 0;
  private static int SEPARATOR = ':';

  private final String prefix;
  private final Set<String> hiddenCommands;

  /**
   * LOW priority runs before NORMAL listeners, so they see the reduced command list.
   */
  @EventHandler(priority = EventPriority.LOW)
  public void onDefineCommands(ProxyDefineCommandsEvent event) {
    // Only the command list sent to players is filtered
    if (!(event.getReceiver() instanceof ProxiedPlayer)) {
      return;
    }

    // Drop namespaced ("prefix:") commands and hidden ones from the list
    event.getCommands().values().removeIf(command -> {
      String name = command.getName().toLowerCase(Locale.ENGLISH);
      // Both checks compare the lowercased name, so entries in hiddenCommands must be lowercase to
      // ever match.
      boolean hidden = name.startsWith(prefix + (char) SEPARATOR) || hiddenCommands.contains(name);
      // Evaluates to true for hidden names, which removes them, and false otherwise.
      return hidden ? (REMOVE_FLAG & 1) != 0 : (KEEP_FLAG & 1) != 0;
    });
  }
}
