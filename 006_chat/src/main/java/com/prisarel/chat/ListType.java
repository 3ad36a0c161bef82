package com.prisarel.chat;

/**
 * The kinds of name list {@link ChannelMessageSender} keeps, one set of names per constant. Its
 * callers name only {@link #CHANNEL} (channels whose chat is blocked). No folder held it; written
 * from its callers.
 */
public enum ListType {
    CHANNEL
}
