// Stand-in for the Velocity API (com.velocitypowered.api): only the members this project calls.
package com.velocitypowered.api.event.proxy;

/** Fired once the proxy is up; plug-ins start here. */
public final class ProxyInitializeEvent {
    @Override
    public String toString() {
        return "ProxyInitializeEvent";
    }
}
