package com.prisarel.chat;

/**
 * Which end of a text ColorUtils.trimWith trims: the start, the end or both. No folder held it;
 * written from its callers.
 */
public enum TrimMode {
    BOTH,
    LEADING,
    TRAILING
}
