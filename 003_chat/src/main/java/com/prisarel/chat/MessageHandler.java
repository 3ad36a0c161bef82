/*
 * Contract for objects that react to public and private chat messages, both local and proxy, each
 * given the event and the nChat it came from.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPublicMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;

public interface MessageHandler extends HasName {

    void handleProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat sourceNChat);

    /**
     * Defaults to doing nothing, so implementers only override this if they handle proxy public
     * messages.
     */
    default void handleProxyPublicMessage(ProxyPublicMessageEvent event, nChat sourceNChat) {}

    void handlePublicMessage(PublicMessageEvent event, nChat sourceNChat);

    void handlePrivateMessage(PrivateMessageEvent event, nChat sourceNChat);

}
