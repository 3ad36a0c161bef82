package com.prisarel.chat;

import java.util.UUID;

/**
 * An online player of the older plug-in form, on either platform (a Bukkit player or a BungeeCord
 * proxied player), looked up by name each time it is used.
 */
public interface LegacyChatPlayer extends MessageSender6 {

    String getName();

    UUID getUniqueId();

    String getDisplayName();

    void setDisplayName(String name);

    String getAddress2();

    int getPing();

    boolean hasPermission(String permission);

    @Override
    default boolean accepts(String permission) {
        return hasPermission(permission);
    }

    @Override
    default void sendMessage(String message) {
        sendMessage(ChatMode2.CHAT, message);
    }

    /** Whether the player is still online and this is the wrapper held for them. */
    boolean isActive();

    /** The sender of JSON messages to this player. */
    MessageSender3 getContext();

    /** Sends a platform object (a text or components) to the player. */
    <T> void sendObject(T object);

    void sendMessage(ChatMode2 mode, String message);

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    void sendPluginData(PlatformPlugin plugin, String channel, byte[] data);

    /** Says the text as the player. */
    void chat(String message);

    /** The player's data: his channel, the player he talks to privately, the players he ignores. */
    ExpiringCache getProfile();
}
