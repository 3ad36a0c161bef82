package com.prisarel.chat;

public interface MessageFilter7 {

    /**
     * Receives the raw message text and returns a single true or false decision.
     */
    boolean filter(String message);

}
