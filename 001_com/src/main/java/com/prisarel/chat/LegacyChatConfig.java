package com.prisarel.chat;

/**
 * The build state the maker's service reports for the running plug-in. The start-up banner shows
 * it next to the version unless it is the default one.
 */
public enum LegacyChatConfig {
    DEFAULT
}
