/*
 * Callback contract for chat handlers, which also extend Nameable: each handler receives public
 * and private messages, both raised locally and arriving through a proxy, with the chat instance.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPublicMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;

public interface ChatActionHandler extends Nameable {

    /**
     * Only this callback has a default, an empty body, so implementers may skip proxy public
     * messages; the other three must be written.
     */
    default void onProxyPublicMessage(ProxyPublicMessageEvent e, nChat chat) {
    }

    void onProxyPrivateMessage(ProxyPrivateMessageEvent e, nChat chat);

    void onPublicMessage(PublicMessageEvent e, nChat chat);

    void onPrivateMessage(PrivateMessageEvent e, nChat chat);
}
