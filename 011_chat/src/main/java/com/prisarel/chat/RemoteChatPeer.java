package com.prisarel.chat;

import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * A player as the chat core sees it, on any platform (PlayerDataManager wraps a Bukkit player).
 * Its callers also name it PrivateMessageContext; no folder held it under these names, so it is
 * written from what PlayerDataManager implements and what its callers use.
 */
public interface RemoteChatPeer extends CommandSenderView {

    UUID getUniqueId();

    String getDisplayName();

    void setNickname(String nick);

    <T> T getPlayer();

    @Override
    default <T> T supply() {
        return getPlayer();
    }

    @Override
    default void sendMessage(String message) {
        sendObject(message);
    }

    void sendObject(Object object);

    void sendText(String text);

    void sendRaw(String text);

    CompletableFuture<Void> sendAsync(String text);

    void sendPluginMessage(PluginFacade<?> plugin, ChatMode tag, Object channel, byte[] data);

    void connect(String previous, String result, int caps, int emojis, int keywords);

    void setTheme(String theme);

    Optional<String> getOptionalTag();

    ChatSettings2 getSettings();

    PlatformScheduler getServerInfo();

    int getPort();

    boolean isOnline();

    boolean isConnected();

    void disconnect();
}
