/*
 * Callbacks for chat message events, covering public and private messages and their proxy
 * counterparts, each receiving the event and the nChat instance; only the proxy public callback
 * has a default empty body, so implementers may skip it.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPublicMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;

public interface MessageListener extends Named {

    void onPublicMessage(PublicMessageEvent event, nChat nchat);

    void onPrivateMessage(PrivateMessageEvent event, nChat nchat);

    void onProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat nchat);

    default void onProxyPublicMessage(ProxyPublicMessageEvent event, nChat nchat) {
    }

}
