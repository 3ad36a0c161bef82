/*
 * A functional interface that produces a ChatPacket from a FileSource and a server id.
 */
package com.prisarel.chat;

@FunctionalInterface
public interface RequestHandler {

    ChatPacket doRequest(FileSource fileSource, String serverId);
}
