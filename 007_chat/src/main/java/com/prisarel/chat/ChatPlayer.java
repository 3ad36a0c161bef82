/*
 * Describes a connected player as the chat code sees it: messaging, titles, server transfers,
 * connection data and identity. Its defaults route plain text through the component sender and
 * turn a missing socket address into an exception.
 */
package com.prisarel.chat;

import java.net.InetSocketAddress;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

public interface ChatPlayer extends MessageTarget {

    void sendComponent(Object component);

    /**
     * Plain strings go through sendComponent unchanged, so implementations of sendComponent must
     * accept a String as well as component objects.
     */
    @Override
    default void sendMessage(String message) {
        sendComponent(message);
    }

    void setPermission(String permission);

    void dispatch(CacheValue<?> value, ChatContext context, Object payload, byte[] data);

    void showTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    CompletableFuture<Void> transferTo(String target);

    void disconnect();

    ConnectionHandle getPendingConnection();

    String getName2();

    String getServerName();

    void setServerName(String serverName);

    void setLanguage(String language);

    @Nullable
    InetSocketAddress getSocketAddress();

    /**
     * Gives callers a non-null address. When getSocketAddress returns null, this throws
     * IllegalArgumentException with this player's toString appended to the message.
     */
    default InetSocketAddress requireSocketAddress() {
        InetSocketAddress socketAddress = getSocketAddress();
        if (socketAddress != null) {
            return socketAddress;
        }
        throw new IllegalArgumentException(TextDecoder.decode("\u00c4\u00e8\u00e9\u00f8\u00ec\u00fb\u00fc\u00aa\u0100\u00fa\u00ee\u0104\u00f0\u00f9\u00fd\u00f3\u00f5\u0100\u00fa\u00b6\u00fd\u0107\u010b\u00ba",
                (byte) 2, 66) + this);
    }

    /**
     * Fails through requireSocketAddress when no address is known, rather than returning null.
     */
    default String getHostAddress() {
        return requireSocketAddress().getAddress().getHostAddress();
    }

    int getVersion();

    boolean isOnline();

    void connectTo(String server);

    @Override
    <T> T getValue();

    UUID getUniqueId();

}
