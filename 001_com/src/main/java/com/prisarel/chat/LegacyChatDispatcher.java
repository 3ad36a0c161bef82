package com.prisarel.chat;

import lombok.NonNull;

public interface LegacyChatDispatcher {

	/**
	 * Both the invoker and every argument are declared non-null.
	 */
	void dispatch(@NonNull Object invoker, @NonNull Object... arguments);
}
