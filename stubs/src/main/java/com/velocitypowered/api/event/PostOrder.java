// Stand-in for the Velocity API (com.velocitypowered.api): only the members this project calls.
package com.velocitypowered.api.event;

/** When a listener runs relative to the others. */
public enum PostOrder {
    FIRST, EARLY, NORMAL, LATE, LAST, CUSTOM
}
