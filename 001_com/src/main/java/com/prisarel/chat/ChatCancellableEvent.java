/*
 * Fires a proxy event and turns its outcome into a boolean. A static initializer fills a two-entry
 * flag table before first use. callEvt dispatches the event through the proxy plugin manager, then
 * picks a table entry according to whether a listener cancelled it, and returns that entry's
 * lowest bit.
 */
package com.prisarel.chat;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Cancellable;
import net.md_5.bungee.api.plugin.Event;

public class ChatCancellableEvent extends Event {
    
    /**
     * Index 1 is read when the event was cancelled, index 0 otherwise.
     */
    private static int[] flags;
    
    static {
        initResults();
    }
    
    private static void initResults() {
        ChatCancellableEvent.flags = new int[2];
        ChatCancellableEvent.flags[0] = KeyedStringDecoder.decodeOffset949("\u03d5", (byte) 92, 69).length();
        ChatCancellableEvent.flags[1] = (0x75 ^ 0x17 ^ (0xf3 ^ 0x89)) & (148 + 26 - 74 + 83 ^ 28 + 168 - 38 + 17
                ^ -LengthProbeE2.decodeOffset1212("\u04dc", (byte) 92, 70).length());
    }
    
    public boolean callEvt() {
        // Listeners run during callEvent, so the cancellation check below sees their changes.
        ProxyServer.getInstance().getPluginManager().callEvent(this);
        "".length();
        int i;
        // Subclasses that do not implement Cancellable always take the else branch.
        if (this instanceof Cancellable && ((Cancellable) this).isCancelled()) {
            i = ChatCancellableEvent.flags[1];
        } else {
            i = ChatCancellableEvent.flags[0];
            "".length();
            // When this guard holds, the result comes from the computed expression instead of
            // flags[0].
            if (((0xc9 ^ 0xaa ^ (0x58 ^ 0xb)) & (55 + 85 - 104 + 97 ^ 39 + 168 - 135 + 109
                    ^ -EncodedTextReader.decodeByOffset127("\u009f", (byte) 3, 65).length())) > 0) {
                return ((0x25 ^ 0x6d
                        ^ ByteKeyDecoder.decodeOffset949Alt("\u03d5\u03d6", (byte) 3, 68).length())
                        & (170 + 96 - 208 + 140 ^ 84 + 16 - 72 + 112
                        ^ -ByteStringDecoder.decodeOffset1212("\u04dc", (byte) 3, 70).length()) & 1) != 0;
            }
        }
        // Only bit 0 matters: an odd entry gives true, an even one gives false.
        return (i & 1) != 0;
    }
}
