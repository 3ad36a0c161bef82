/*
 * Contract for handlers of legacy public and private chat events, each given the event and the
 * plugin instance, and also inherits TagReplacerBase.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.LegacyPrivateMessageEvent;
import com.prisarel.chat.api.events.LegacyPublicMessageEvent;

/**
 * Listen and process chat events
 */
public interface ChatListener7 extends TagReplacerBase {

    void onPublicMessage(final LegacyPublicMessageEvent event, final LegacyChat plugin);

    void onPrivateMessage(final LegacyPrivateMessageEvent event, final LegacyChat plugin);
}
