// Stand-in for the Velocity API (com.velocitypowered.api): only the members this project calls.
package com.velocitypowered.api.event.proxy;

/** Fired when the proxy shuts down; plug-ins stop here. */
public final class ProxyShutdownEvent {
    @Override
    public String toString() {
        return "ProxyShutdownEvent";
    }
}
