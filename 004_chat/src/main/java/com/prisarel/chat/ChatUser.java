/*
 * Declares what a connected chat participant offers on top of ChatTarget: identity, network
 * address, several ways to send messages, titles, packets and scheduling. Two default methods
 * derive the host and enforce that an address is present.
 */
package com.prisarel.chat;

import java.net.InetSocketAddress;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

public interface ChatUser extends ChatTarget {

    void setWorldName(String worldName);

    @Nullable
    InetSocketAddress getAddress();

    /**
     * Goes through requireAddress, so a user with no address fails with IllegalArgumentException
     * rather than a NullPointerException.
     */
    default String getHost() {
        return requireAddress().getAddress().getHostAddress();
    }

    /**
     * The exception message ends with this user's toString, which identifies the user without an
     * address.
     */
    default InetSocketAddress requireAddress() {
        InetSocketAddress address = getAddress();
        if (address == null) {
            throw new IllegalArgumentException(
                    ErrorCodec2.resolve("", (byte) 73, 70) + this);
        }
        return address;
    }

    int getPing();

    String getName();

    UUID getUniqueId();

    Optional<String> getDisplayName();

    void setLanguage(String language);

    boolean isOnline();

    void showTitle(String title, String subtitle, int in, int time, int out);

    void sendObject(Object object);

    /**
     * Plain text is routed through sendObject, so strings and other objects are handled in one
     * place.
     */
    @Override
    default void sendMessage(String message) {
        sendObject(message);
    }

    void sendRaw(String message);

    void sendPacket(PluginBridge<?> main, MessageSink forwarding, Object player, byte[] buf);

    CompletableFuture<Void> sendAsync(String message);

    void sendCommand(String command);

    PacketSender2 getPacketSender();

    void flush();

    TaskScheduler getScheduler();

    @Override
    <T> T getAttachment();

    boolean isOp();

}
