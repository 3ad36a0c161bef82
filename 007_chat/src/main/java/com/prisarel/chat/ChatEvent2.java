/*
 * Declares a chat component's lifecycle (start, stop, reload, save, flush) and getters for its
 * handlers, registries, storage, player list and channels.
 */
package com.prisarel.chat;

public interface ChatEvent2 {

  void start();

  MessageHandler2 getConfig();

  MessageRegistry getChatFormat();

  void stop();

  boolean hasChannel(String channel);

  void save();

  MessageHandler2 getMessages();

  void flush();

  StatusHolder getPlayerList();

  ChatHandler getRegistry();

  ChannelBridge getStorage();

  void reload();

  ServerEntry[] getChannels();

  ConfigAdapter getCommandHandler();
}
