package com.prisarel.chat;

/**
 * A component identified by a name.
 */
public interface Nameable {

    /**
     * Returns the name of this component.
     *
     * @return the name
     */
    String getName();

}
