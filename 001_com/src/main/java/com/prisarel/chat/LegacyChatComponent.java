package com.prisarel.chat;

/**
 * Adds nothing to LegacyMessageListener and serves only as a separate type.
 */
public interface LegacyChatComponent extends LegacyMessageListener {}
