package com.prisarel.chat;

/**
 * An outgoing HTTP request whose header {@link PayloadCodec#gzip} sets before it hands back the
 * compressed body. No folder held it; written from its caller, with the called member only.
 */
public interface HttpConnection {

    /** Sets the request header to the value. */
    void setProperty(String key, String value);
}
