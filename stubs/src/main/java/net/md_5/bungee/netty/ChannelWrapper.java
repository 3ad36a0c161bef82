// Stand-in for the BungeeCord proxy's internals (net.md_5.bungee.netty): only what this project reads.
package net.md_5.bungee.netty;

import io.netty.channel.Channel;

/** The proxy's wrapper around a connection's netty channel. */
public class ChannelWrapper {
    private final Channel ch;

    public ChannelWrapper(Channel ch) {
        this.ch = ch;
    }

    public Channel getHandle() {
        return ch;
    }
}
