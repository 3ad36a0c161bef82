package com.prisarel.chat;

public interface CommandSenderView extends ValueSupplier {
  String getName();

  void sendMessage(String message);

  boolean hasPermission(String permission);

  default void sendFormatted(String message, Object... objects) {
    sendMessage(String.format(message, objects));
  }

  default SenderType getSenderType() {
    return this instanceof RemoteChatPeer ? SenderType.PLAYER : SenderType.CONSOLE;
  }
}
