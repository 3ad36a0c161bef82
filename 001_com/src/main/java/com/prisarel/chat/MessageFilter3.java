package com.prisarel.chat;

public abstract interface MessageFilter3 {

    /**
     * Each implementation decides, through the boolean result, whether a single message passes.
     */
    boolean filter(String message);
}
