package com.prisarel.chat.api.events.internal;

/**
 * A contract for events that can be switched into spoof-send mode, one way only.
 */
public interface SpoofableEvent {

    boolean isSpoofSend();

    void setSpoofSend();

}
