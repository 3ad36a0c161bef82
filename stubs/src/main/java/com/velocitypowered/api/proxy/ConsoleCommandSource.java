// Stand-in for the Velocity API (com.velocitypowered.api): only the members this project calls.
package com.velocitypowered.api.proxy;

import com.velocitypowered.api.command.CommandSource;

/** The proxy console. */
public interface ConsoleCommandSource extends CommandSource {
}
