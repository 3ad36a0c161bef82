package com.prisarel.chat;

import java.io.File;
import java.util.Collection;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import lombok.Generated;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginDescription;

public class ProxyServerAccess implements PlayerRegistry {
   private final ProxyServer proxy;
   private final MessageListener senderProvider;
   private static int authorArrayLength = Integer.reverse(Integer.MIN_VALUE);
   private static int authorIndex = Integer.reverse(0);
   private static int pluginIdOffset = Integer.reverse(0);
   private final ChannelHost playerFactory;
   private static int knownPermissionFlag = Integer.reverse(Integer.MIN_VALUE);
   private static int unknownPermissionFlag = 0 >>> 93 | 0 << ~93 + 1;

   public void reload() {
      this.proxy.stop();
   }

   public Lifecycle register(ChatService<?> service) {
      return new ChatCommand3(this.proxy, service);
   }

   public ChatPlayer2 adapt(Object player) {
      return ProxyConnection.fromPlayer(this.playerFactory, this.proxy, player);
   }

   public PluginInfo[] getPlayerArray() {
      Collection<Plugin> plugins = this.proxy.getPluginManager().getPlugins();
      PluginInfo[] pluginInfos = new PluginInfo[plugins.size()];
      int index = pluginIdOffset;

      for (Plugin plugin : plugins) {
         PluginDescription description = plugin.getDescription();
         File dataFile = plugin.getFile();
         String[] authors = new String[authorArrayLength];
         authors[authorIndex] = description.getAuthor();
         pluginInfos[index++] = new PluginInfo(
            description.getName(), description.getVersion(), ListView.of(authors), dataFile != null ? dataFile.toPath() : null
         );
      }

      return pluginInfos;
   }

   public Collection<ChatPlayer2> getAllPlayers() {
      return this.proxy.getPlayers().stream().map(this::adapt).collect(Collectors.toList());
   }

   public ChatPlayer2 getByName(String name) {
      return ProxyConnection.fromName(this.playerFactory, this.proxy, name);
   }

   public ChatPlayer2 getByUuid(UUID uuid) {
      ProxiedPlayer player = this.proxy.getPlayer(uuid);
      return player != null ? this.adapt(player) : null;
   }

   public boolean containsName(String name) {
      return this.proxy.getPluginManager().getPlugin(name) != null ? ((knownPermissionFlag & 1) != 0) : ((unknownPermissionFlag & 1) != 0);
   }

   @Nullable
   public ChatMessage getPlayerData(String name) {
      Plugin plugin = this.proxy.getPluginManager().getPlugin(name);
      if (plugin == null) {
         return null;
      } else {
         PluginDescription description = plugin.getDescription();
         return description == null ? null : new ChatMessage(description.getName(), description.getVersion(), plugin);
      }
   }

   @Generated
   public MessageListener getSettings() {
      return this.senderProvider;
   }

   @Generated
   public ProxyServerAccess(ChannelHost playerFactory, ProxyServer proxy, MessageListener senderProvider) {
      this.playerFactory = playerFactory;
      this.proxy = proxy;
      this.senderProvider = senderProvider;
   }

   public <T> T getTask() {
      return (T)this.proxy;
   }
}
