package com.prisarel.chat;

import java.io.File;
import java.util.Collection;
import java.util.UUID;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Getter;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginDescription;

@AllArgsConstructor
public class BungeePlatform implements PlayerRegistry {

  private final ProxyServer proxy;
  @Getter private final TextSetter textSetter;

  @Override
  public ChatUser getPlayerByObject(Object player) {
    return ProxiedPlayerSender.of(proxy, player);
  }

  @Override
  public Collection<ChatUser> getPlayers() {
    return proxy.getPlayers().stream().map(this::getPlayerByObject).collect(Collectors.toList());
  }

  @Override
  public ChatUser getPlayerByUuid(UUID uuid) {
    ProxiedPlayer player = proxy.getPlayer(uuid);
    return player != null ? getPlayerByObject(player) : null;
  }

  @Override
  public ChatUser getPlayerByName(String name) {
    return ProxiedPlayerSender.of(proxy, name);
  }

  public PluginInfo[] getGroups() {
    Collection<Plugin> plugins = proxy.getPluginManager().getPlugins();
    PluginInfo[] result = new PluginInfo[plugins.size()];
    int idx = 0;
    for (Plugin plugin : plugins) {
      PluginDescription desc = plugin.getDescription();
      File file = plugin.getFile();
      result[idx++] = new PluginInfo(
        desc.getName(),
        desc.getVersion(),
        ImmutableList.of(new String[]{desc.getAuthor()}),
        file != null ? file.toPath() : null
      );
    }
    return result;
  }

  @Override
  public boolean hasPlayer(String playerName) {
    boolean found = proxy.getPluginManager().getPlugin(playerName) != null;
    return found;
  }

  @Override
  public void clear() {
    proxy.stop();
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T provide() {
    return (T) proxy;
  }

  @Override
  public Lifecycle getLifecycle(ChatBaseHelper<?> cmd) {
    return new CommandWrapper(proxy, cmd);
  }

  /**
   * The registry's array form of the online players.
   */
  @Override
  public ChatUser[] getPlayerArray() {
    return getPlayers().toArray(new ChatUser[0]);
  }
}
