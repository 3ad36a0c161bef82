// Stand-in for the Velocity API (com.velocitypowered.api): only the members this project calls.
package com.velocitypowered.api.proxy.player;

import java.util.Locale;

/** The client settings a player sent. */
public interface PlayerSettings {
    Locale getLocale();
}
