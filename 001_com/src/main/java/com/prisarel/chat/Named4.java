package com.prisarel.chat;

/**
 * Represents a named entity.
 */
public interface Named4 {

    /**
     * Gets the name of this named entity.
     *
     * @return Name of this named entity.
     */
    String getName();

}
