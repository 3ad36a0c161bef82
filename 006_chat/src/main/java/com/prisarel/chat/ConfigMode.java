package com.prisarel.chat;

/**
 * The mode the start banner names when it is not {@link #DEFAULT}; {@link ChatLoader} stores the
 * ordinals of {@link #PRIMARY} and {@link #SECONDARY} in the settings file. No folder held it;
 * written from its callers.
 * It is the platform each module reports in {@link ChatSettings4}: Bukkit {@link #DEFAULT} (the one
 * with a bundled SQL driver), Velocity {@link #PRIMARY}, BungeeCord {@link #SECONDARY}.
 */
public enum ConfigMode {
    DEFAULT,
    PRIMARY,
    SECONDARY;

    /** The mode's name; BlockedCommandsListener hides the plug-in's commands named after the running mode. */
    public String getName() {
        return name();
    }
}
