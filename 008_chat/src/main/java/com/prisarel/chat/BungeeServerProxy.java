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
public class BungeeServerProxy implements PlayerRegistry {

  private final ProxyServer proxy;
  @Getter private final ChatLogger stats;

  @Override
  public ChatUser findPlayer(Object player) {
    return PlayerResolver.resolve(proxy, player);
  }

  @Override
  public Collection<ChatUser> getPlayers() {
    return proxy.getPlayers().stream().map(this::findPlayer).collect(Collectors.toList());
  }

  @Override
  public ChatUser getPlayerByUuid(UUID uuid) {
    ProxiedPlayer player = proxy.getPlayer(uuid);
    return player != null ? findPlayer(player) : null;
  }

  @Override
  public ChatUser getPlayerByName(String name) {
    return PlayerResolver.resolveByName(proxy, name);
  }

  @Override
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
        WrappedList.of(new String[]{desc.getAuthor()}),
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
  public void reload() {
    proxy.stop();
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getNativeProxy() {
    return (T) proxy;
  }

  @Override
  public Lifecycle createTarget(ChatCommandBase<?> cmd) {
    return new BungeeCommand(proxy, cmd);
  }
}
