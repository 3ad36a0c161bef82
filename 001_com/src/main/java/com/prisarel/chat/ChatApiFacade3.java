/*
 * Forwards channel lookups, message handling and reloads to the OpenChatAPI returned by
 * LegacyChat.getApi(). Loading this class sets up OpenChatAPI's static state: its static block
 * calls OpenChatAPI.initFlags and then creates OpenChatAPI.INSTANCE, which getApi returns.
 * handleMessage reads OpenChatAPI.flags[0], so it depends on that table having been filled.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.v1.OpenChatAPI;
import com.prisarel.chat.channel.LegacyChannel;

import java.util.Optional;

import org.bukkit.entity.Player;

public class ChatApiFacade3 {

  private static int[] flags;
  private OpenChatAPI.Unsafe unsafeApi;
  private static OpenChatAPI sharedApi;

  /**
   * Returns whatever OpenChatAPI.INSTANCE holds, which the static block of this class assigns when
   * the class loads.
   */
  public static OpenChatAPI getApi() {
    return OpenChatAPI.INSTANCE;
  }



  /**
   * The exists methods are isPresent shortcuts for the matching getters. They go through
   * LegacyChat.getApi(), not INSTANCE.
   */
  public boolean existsChannelByName(String name) {
    return LegacyChat.getApi().getChannelByName(name).isPresent();
  }

  public boolean existsChannelByNameAndCommand(String command) {
    return LegacyChat.getApi().getChannelByNameAndCommand(command).isPresent();
  }

  public boolean existsChannelByCommand(String command) {
    return LegacyChat.getApi().getChannelByCommand(command).isPresent();
  }

  public Optional<LegacyChannel> getChannelByName(String name) {
    return LegacyChat.getApi().getChannelByName(name);
  }

  public Optional<LegacyChannel> getChannelByCommand(String command) {
    return LegacyChat.getApi().getChannelByCommand(command);
  }

  public Optional<LegacyChannel> getChannelByNameAndCommand(String command) {
    return LegacyChat.getApi().getChannelByNameAndCommand(command);
  }

  public void handleMessage(Player player, String message, LegacyChannel channel) {
    // The fourth argument is true only when OpenChatAPI.flags[0] is non-zero, and the flag is read
    // again on each call rather than cached.
    LegacyChat.getApi().handleMessage(player, message, channel, OpenChatAPI.flags[0] != 0);
  }

  public void reloadChannels() {
    LegacyChat.getApi().reloadChannels();
  }

  public void addChannel(LegacyChannel channel) {
    LegacyChat.getApi().addChannel(channel);
  }

  public void reloadConfig() {
    LegacyChat.getApi().reloadConfig();
  }

  static {
    // initFlags runs before INSTANCE is created, so the flag table exists by the time any message
    // is forwarded.
    OpenChatAPI.initFlags();
    OpenChatAPI.INSTANCE = new OpenChatAPI();
  }

  /**
   * Writes OpenChatAPI.flags rather than a field of this class. Its single entry is a constant
   * mask ANDed with a value that depends on the length of a decoder result.
   */
  private static void initFlags() {
    OpenChatAPI.flags = new int[1];
    int off = 0;

    OpenChatAPI.flags[off++] = (0b00011011 ^ 0b00110000 ^ (0b10111010 ^ 0b10011101)) & ((117 + 11 - -9 + 2) ^ (39 + 108 - 119 + 107) ^ -StringDecoder11.decodeChars1212Second("\u04dc", (byte) 3, 71).length());
  }
}
