package com.prisarel.chat;

/**
 * Lifecycle and accessor contract; callers are expected to call start() before the accessors and
 * stop() when done.
 */
public interface ChatEvent2 {

  void start();

  ChannelHandle getConfig();

  MessageRegistry getChatFormat();

  void stop();

  boolean hasChannel(String channel);

  void save();

  ChannelHandle getMessages();

  void flush();

  StatusHolder getPlayerList();

  ChatHandler getRegistry();

  ChannelBridge getStorage();

  void reload();

  ServerEntry[] getChannels();

  ConfigAdapter getCommandHandler();
}
