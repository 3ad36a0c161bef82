// Stand-in for the Velocity API (com.velocitypowered.api): only the members this project calls.
package com.velocitypowered.api.command;

/** A command registered with the CommandManager. */
public interface Command {
}
