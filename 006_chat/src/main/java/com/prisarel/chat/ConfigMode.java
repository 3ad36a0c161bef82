package com.prisarel.chat;

/**
 * The mode the start banner names when it is not {@link #DEFAULT}; {@link ChatLoader} stores the
 * ordinals of {@link #PRIMARY} and {@link #SECONDARY} in the settings file. No folder held it;
 * written from its callers.
 */
public enum ConfigMode {
    DEFAULT,
    PRIMARY,
    SECONDARY;

    /** The mode's name; ChatCommandFilter hides the plug-in's commands named after each mode. */
    public String getName() {
        return name();
    }
}
