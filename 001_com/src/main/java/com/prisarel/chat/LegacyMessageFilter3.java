package com.prisarel.chat;

public abstract interface LegacyMessageFilter3 {

    /**
     * Each implementation decides, through the boolean result, whether a single message passes.
     */
    boolean filter(String message);
}
