package com.prisarel.chat;

/**
 * Represents an entity that has a name.
 */
public interface Named6 {

    /**
     * Returns the name of the entity.
     *
     * @return the name of the entity
     */
    String getName();

}
