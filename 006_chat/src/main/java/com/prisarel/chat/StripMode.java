package com.prisarel.chat;

/**
 * Which end of a text {@link ChatFormatter2#stripWithMode} strips formatting codes from. No folder
 * held it; written from its callers.
 */
public enum StripMode {
    LEADING,
    TRAILING,
    BOTH
}
