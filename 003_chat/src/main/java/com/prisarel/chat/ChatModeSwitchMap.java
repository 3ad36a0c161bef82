/*
 * Gives each ChatMode a fixed branch number indexed by ordinal (PUBLIC 1, PRIVATE 2); a constant
 * absent at runtime is skipped and its slot stays 0.
 */
package com.prisarel.chat;

class ChatModeSwitchMap {

	static final int[] $SwitchMap$com$prisarel$chat$ChatMode = new int[ChatMode.values().length];

	static {
		try {
			$SwitchMap$com$prisarel$chat$ChatMode[ChatMode.PUBLIC.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			$SwitchMap$com$prisarel$chat$ChatMode[ChatMode.PRIVATE.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
	}
}
