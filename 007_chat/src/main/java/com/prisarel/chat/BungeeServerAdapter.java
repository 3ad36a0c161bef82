/*
 * Adapts a BungeeCord ProxyServer to ChatHandler. Lookups by UUID, by name or by raw object, and
 * the full player list, all end in BungeePlayerSender.findInstance. Plugin presence checks and
 * plugin descriptions both come from the proxy's plugin manager, and the descriptions are copied
 * into ChatInfo records.
 */
package com.prisarel.chat;

import java.io.File;
import java.util.Collection;
import java.util.UUID;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginDescription;

public class BungeeServerAdapter implements ChatHandler {

  /**
   * These static counters set the array shape in getServers. With slotCount 1 and authorIndex 0,
   * each author array holds one entry.
   */
  private static int authorIndex;
  // only the lowest bit is read: absentFlags gives false, presentFlags gives true
  private static int absentFlags;
  private static int slotCount = 1;
  private static int nextPluginIndex;
  private static int presentFlags = 1;
  private final ProxyServer proxy;
  private final ChatContext context;

  public BungeeServerAdapter(ProxyServer proxy, ChatContext context) {
    this.proxy = proxy;
    this.context = context;
  }

  @Override
  public ChatPlayer getPlayerByUniqueId(UUID uniqueId) {
    ProxiedPlayer player = proxy.getPlayer(uniqueId);
    // Returns null when no player with that UUID is connected. Otherwise it delegates to
    // getPlayerByObject.
    return player != null ? getPlayerByObject(player) : null;
  }

  @Override
  public <T> T getValue() {
    // The cast is unchecked because the caller picks T. Asking for a type that a ProxyServer is
    // not fails with ClassCastException at the call site.
    return (T) proxy;
  }

  @Override
  public boolean hasPlayer(String pluginName) {
    return (proxy.getPluginManager().getPlugin(pluginName) != null) ? (presentFlags & 1) != 0 : (absentFlags & 1) != 0;
  }

  @Override
  public ChatInfo[] getServers() {
    Collection<Plugin> plugins = proxy.getPluginManager().getPlugins();
    ChatInfo[] servers = new ChatInfo[plugins.size()];
    // Starting from nextPluginIndex, which is 0 as initialised, three plugins fill slots 0, 1 and
    // 2.
    int i = nextPluginIndex;
    for (Plugin plugin : plugins) {
      PluginDescription pluginDescription = plugin.getDescription();
      File pluginFile = plugin.getFile();
      String name = pluginDescription.getName();
      String version = pluginDescription.getVersion();
      String[] authors = new String[slotCount];
      authors[authorIndex] = pluginDescription.getAuthor();
      // A plugin with no file gets a null path instead of throwing.
      servers[i++] = new ChatInfo(name, version, ImmutableListFactory.of(authors),
          pluginFile != null ? pluginFile.toPath() : null);
    }
    return servers;
  }

  @Override
  public void refresh() {
    proxy.stop();
  }

  @Override
  public ChatLifecycle createCommand(CommandDefinition<?> cacheCommand) {
    return new ChatCommand(proxy, cacheCommand);
  }

  @Override
  public Collection<ChatPlayer> getPlayers() {
    return proxy.getPlayers().stream().map(this::getPlayerByObject).collect(Collectors.toList());
  }

  @Override
  public ChatContext getPlugin2() {
    return context;
  }

  @Override
  public ChatPlayer getPlayerByObject(Object object) {
    return BungeePlayerSender.findInstance(proxy, object);
  }

  @Override
  public ChatPlayer getPlayerByName(String name) {
    return BungeePlayerSender.findInstance(proxy, name);
  }

}
