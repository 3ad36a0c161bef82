/*
 * Defines the host contract a plugin wrapper implements, with the underlying plugin's type as the
 * type parameter. The default methods all delegate to getCore, so an implementation supplies these
 * services just by returning its ChannelHandler.
 */
package com.prisarel.chat;

import java.io.File;

public interface PluginFacade<Plugin> {

  /*
   * Central methods
   *
   */
  PlatformScheduler setDebugMode(boolean enabled);

  ListenerRegistry getHelper();

  Plugin getPlugin();

  void disablePlugin2();

  String getName();

  File getDataFolder();

  PluginLogHandler getLogHandler();

  String getVersion();

  boolean isEnabled();

  Object getPropertyValue(int id);

  ChatApi getSettings();

  ChannelHandler getCore();

  default ChannelRegistry2 getLanguage() {
    // Calling getCore on each use means these accessors follow whatever handler the implementation
    // currently returns.
    return getCore().getLanguage();
  }

  default ChatRequestClient getPermissions() {
    return getCore().getPermissions();
  }

  default ChatCacheBootstrap getCommandRegistry() {
    return getCore().getCommandRegistry();
  }

  default PluginDescriptor getLoaderConfig() {
    return getCore().getLoaderConfig();
  }

  default ChatFormatter3 getCommands() {
    return getCore().getCommands();
  }

  default ClassLoaderFactory getTasks() {
    return getCore().getTasks();
  }

  default ChannelFile getCommandHelper() {
    return getCore().getCommandHelper();
  }

  default File getConfigFolder() {
    return getCore().getConfigFolder();
  }

  /*
   * Additional methods
   *
   */
  default void sendMessage(ChannelTargetArray message, ChannelTargetArray... args) {
    getCore().sendMessage(message, args);
  }

  default <T extends ChannelMessage> T getCore2() {
    return getCore().getInstance();
  }

  default void registerListener(
      AbstractChatCommand<?> listener,
      AbstractChatCommand<?>... listeners) {
    // The first listener is separate from the varargs, so a call must pass at least one.
    getCore().registerListener(listener, listeners);
  }
}
