/*
 * Describes a connected chat participant: identity, display name, address, titles, messages,
 * commands and disconnection. Default methods derive a required remote address and host string
 * from the nullable address, and route plain-string messages to the object overload.
 */
package com.prisarel.chat;

import java.net.InetSocketAddress;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

public interface ChatUser extends CommandSender2 {
	UUID getUniqueId();

	void setDisplayName(String displayName);

	String getDisplayName();

	void sendPluginMessage(PluginFacade<?> pluginHost, ChatMode channel, Object tag, byte[] data);

	@Nullable
	InetSocketAddress getAddress();

	boolean isConnected();

	/**
	 * Throws IllegalArgumentException, with this user appended to the message, when getAddress
	 * returns null; getHost relies on this, so it throws too.
	 */
	default InetSocketAddress getRemoteAddress() {
		InetSocketAddress socketAddress = getAddress();
		if (socketAddress == null) {
			throw new IllegalArgumentException(ErrorStrings.decodeForAddress("", (byte) 114, 66) + this);
		}
		return socketAddress;
	}

	PacketSender2 getPacketSender();

	void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

	void resetTitle();

	@Override
	default void sendMessage(String text) {
		// The cast selects the Object overload; without it the call would resolve back to this
		// method and recurse.
		sendMessage((Object) text);
	}

	void sendMessage(Object message);

	void sendActionBar(String message);

	int getPing();

	String getLocale();

	void performCommand(String command);

	void chat(String message);

	CompletableFuture<Void> disconnect(String reason);

	@Override
	<T> T provide();

	default String getHost() {
		return getRemoteAddress().getAddress().getHostAddress();
	}
}
