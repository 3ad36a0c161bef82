// Stand-in for the BungeeCord proxy's internals (net.md_5.bungee.connection): only what this project reads.
package net.md_5.bungee.connection;

import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.netty.ChannelWrapper;

/** The proxy's handler of a connection while it logs in; it keeps the connection's channel. */
public abstract class InitialHandler implements PendingConnection {
    private final ChannelWrapper ch;

    protected InitialHandler(ChannelWrapper ch) {
        this.ch = ch;
    }
}
