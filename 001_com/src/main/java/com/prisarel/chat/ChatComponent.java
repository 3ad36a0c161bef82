package com.prisarel.chat;

/**
 * Adds nothing to MessageListener and serves only as a separate type.
 */
public interface ChatComponent extends MessageListener {}
