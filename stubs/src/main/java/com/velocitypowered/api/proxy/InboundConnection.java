// Stand-in for the Velocity API (com.velocitypowered.api): only the members this project calls.
package com.velocitypowered.api.proxy;

/** A connection that came in to the proxy (a player, or one still logging in). */
public interface InboundConnection {
}
