/*
 * Describes a connected chat user as a CommandSender2 that also carries a name, UUID, version,
 * port and nullable network address, plus connection and send methods. The default methods derive
 * a required address and host string from getAddress2, and route sendMessage through sendObject.
 */
package com.prisarel.chat;

import java.net.InetSocketAddress;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

public interface ChatUser extends CommandSender2 {

    void setLabel(String newLabel);

    String getName2();

    @Nullable InetSocketAddress getAddress2();

    /**
     * Throws IllegalArgumentException when getAddress2 yields null; the message ends with this
     * user's toString.
     */
    default InetSocketAddress requireAddress() {
        InetSocketAddress address = getAddress2();
        if (address == null) {
            throw new IllegalArgumentException(AltEncodedFirstEntry.decode("\u00f4\u0118\u0119\u0128\u011c\u012b\u012c\u00da\u0130\u012a\u011e\u0134\u0120\u0129\u012d\u0123\u0125\u0130\u012a\u00e6\u012d\u0137\u013b\u00ea", (byte) 26, 65) + this);
        }
        return address;
    }

    /**
     * Returns the textual IP of the address, so it throws the same exception as requireAddress
     * when no address is set.
     */
    default String getHostName() {
        return requireAddress().getAddress().getHostAddress();
    }

    int getPort();

    void connect(String username, String withUuid, int initialServer, int connectionCount, int playerCount);

    PlayerConnection getSession();

    boolean isConnected();

    void disconnect(String message);

    void setServerName(String serverName);

    void sendPacket(ChatContext<?> messageService, PluginMessageChannel channel, Object readable, byte[] writable);

    /**
     * Uses sendObject, not sendText, so the plain string goes down the object send path.
     */
    @Override
    default void sendMessage(String message) {
        sendObject(message);
    }

    void sendText(String message);

    void sendObject(Object message);

    CompletableFuture<Void> sendAsync(String message);

    void flush();

    UUID getUniqueId();

    String getVersion();

    @Override
    <T> T getHandle();

}
