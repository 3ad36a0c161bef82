/*
 * Defines the callbacks that a named handler gets for private and public chat messages, on the
 * local server and across the proxy, each with the nChat instance.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPublicMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;

public interface MessageHandler extends Named {

    /**
     * This is the only callback with a default. It does nothing, so implementers must supply the
     * other three.
     */
    default void onProxyPublicMessage(ProxyPublicMessageEvent event, nChat chat) {
    }

    void onPrivateMessage(PrivateMessageEvent event, nChat chat);

    void onProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat chat);

    void onPublicMessage(PublicMessageEvent event, nChat chat);
}
