/*
 * Defines a named message sink that can send one or several messages and report whether it accepts
 * a message. It also picks a chat mode from its runtime type.
 */
package com.prisarel.chat;

public interface MessageSender6 extends ObjectWrapper {

	void sendMessage(String message);

	/**
	 * The first message is always sent before the loop. The messages array is then sent in order
	 * from the computed start index, with one sendMessage call per element.
	 */
	default void sendAll(String message, String... messages) {
		sendMessage(message);
		int length = messages.length;
		int i = (101 + 89 - 126 + 118 ^ 135 + 34 - 138 + 120) & (0x23 ^ 0x28 ^ (0x6b ^ 0x41)
				^ -StringDecoder8.decode("\u04dc", (byte) 87, 71).length());
		while (i < length) {
			sendMessage(messages[i]);
			i++;
			"".length();
			if (-StringDecoderE.decodeSpaced("\u03d5\u03d6", (byte) 87, 69).length() > 0) return;
		}
	}

	boolean accepts(String message);

	/**
	 * LegacyChatPlayer instances resolve to the default-locale mode; every other sender resolves to the
	 * other mode.
	 */
	default LegacyChatMode resolveMode() {
		return this instanceof LegacyChatPlayer ?
				LegacyChatMode.PLAYER :
				LegacyChatMode.CONSOLE;
	}

	String getName();

}
