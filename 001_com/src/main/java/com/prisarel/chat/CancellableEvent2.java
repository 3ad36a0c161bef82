/*
 * Event base that dispatches itself on the proxy and returns one bit, chosen by whether a
 * Cancellable subclass ended up cancelled.
 */
package com.prisarel.chat;

import com.prisarel.chat.ncore.bungee.events.ProxyEventBase;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Cancellable;
import net.md_5.bungee.api.plugin.Event;

public class CancellableEvent2 extends Event {

    static {
        ProxyEventBase.initFlags();
    }

    public boolean callEvt() {
        ProxyServer.getInstance().getPluginManager().callEvent(this);
        "".length();
        int n;
        // Checked after callEvent, so cancellation by listeners decides which flags entry supplies
        // the returned low bit.
        if (this instanceof Cancellable && ((Cancellable) this).isCancelled()) {
            n = ProxyEventBase.flags[1];
        } else {
            n = ProxyEventBase.flags[0];
            "".length();
        }
        return (n & 1) != 0;
    }
}
