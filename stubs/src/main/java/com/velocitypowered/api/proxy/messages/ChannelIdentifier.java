// Stand-in for the Velocity API (com.velocitypowered.api): only the members this project calls.
package com.velocitypowered.api.proxy.messages;

/** The name of a plugin-message channel. */
public interface ChannelIdentifier {
    String getId();
}
