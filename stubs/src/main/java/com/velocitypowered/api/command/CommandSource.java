// Stand-in for the Velocity API (com.velocitypowered.api): only the members this project calls.
package com.velocitypowered.api.command;

import net.kyori.adventure.audience.Audience;

/** Whoever runs a command: a player or the console; messages reach it as an adventure Audience. */
public interface CommandSource extends Audience {
    boolean hasPermission(String permission);
}
