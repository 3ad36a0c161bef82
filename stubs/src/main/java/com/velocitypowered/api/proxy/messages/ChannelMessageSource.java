// Stand-in for the Velocity API (com.velocitypowered.api): only the members this project calls.
package com.velocitypowered.api.proxy.messages;

/** Something a plugin message can come from: a player's client or a backend server connection. */
public interface ChannelMessageSource {
}
