package com.prisarel.chat;

/**
 * Abstract object that can be named
 */
public interface Labeled {

    /**
     * Gets the name of the labeled object
     *
     * @return name
     */
    String getName();
}
