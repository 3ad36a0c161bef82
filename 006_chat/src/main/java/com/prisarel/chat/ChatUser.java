package com.prisarel.chat;

import java.net.InetSocketAddress;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

public interface ChatUser extends CommandSender2 {

	UUID getUniqueId();

	void setDisplayName(String displayName);

	int getProtocolVersion();

	void sendPluginMessage(PluginHost<?> pluginHost, PluginChannel channel, Object tag, byte[] data);

	String getServerName();

	void setServerName(String serverName);

	@Nullable
	InetSocketAddress getSocketAddress();

	void setLocale(String locale);

	void setSkin(String value);

	boolean isConnected();

	default InetSocketAddress getRemoteAddress() {
		InetSocketAddress socketAddress = getSocketAddress();
		if (socketAddress == null) {
			throw new IllegalArgumentException(ErrorStrings.decodeForAddress("", (byte) 114, 66) + this);
		}
		return socketAddress;
	}

	PacketSender2 getPendingConnection();

	void showTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

	@Override
	default void sendMessage(String text) {
		sendPacket(text);
	}

	void sendPacket(Object packet);

	@Override
	<T> T provide();

	CompletableFuture<Void> connectTo(String serverName);

	void disconnect();

	String getLocale2();

	default String getHost() {
		return getRemoteAddress().getAddress().getHostAddress();
	}

}
