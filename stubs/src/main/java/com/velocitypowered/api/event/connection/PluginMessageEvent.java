// Stand-in for the Velocity API (com.velocitypowered.api): only the members this project calls.
package com.velocitypowered.api.event.connection;

import com.velocitypowered.api.event.ResultedEvent;
import com.velocitypowered.api.proxy.messages.ChannelIdentifier;
import com.velocitypowered.api.proxy.messages.ChannelMessageSink;
import com.velocitypowered.api.proxy.messages.ChannelMessageSource;

import java.util.Arrays;

/** A plugin message passing through the proxy; it goes on to its target unless a listener handles it. */
public final class PluginMessageEvent implements ResultedEvent<PluginMessageEvent.ForwardResult> {

    private final ChannelMessageSource source;
    private final ChannelMessageSink target;
    private final ChannelIdentifier identifier;
    private final byte[] data;
    private ForwardResult result = ForwardResult.forward();

    public PluginMessageEvent(ChannelMessageSource source, ChannelMessageSink target, ChannelIdentifier identifier, byte[] data) {
        this.source = source;
        this.target = target;
        this.identifier = identifier;
        this.data = data;
    }

    public ChannelMessageSource getSource() {
        return source;
    }

    public ChannelMessageSink getTarget() {
        return target;
    }

    public ChannelIdentifier getIdentifier() {
        return identifier;
    }

    public byte[] getData() {
        return Arrays.copyOf(data, data.length);
    }

    @Override
    public ForwardResult getResult() {
        return result;
    }

    @Override
    public void setResult(ForwardResult result) {
        this.result = result;
    }

    /** Forwarded to the target, or handled by a listener and dropped. */
    public static final class ForwardResult implements ResultedEvent.Result {
        private static final ForwardResult FORWARD = new ForwardResult(true);
        private static final ForwardResult HANDLED = new ForwardResult(false);
        private final boolean forward;

        private ForwardResult(boolean forward) {
            this.forward = forward;
        }

        @Override
        public boolean isAllowed() {
            return forward;
        }

        public static ForwardResult forward() {
            return FORWARD;
        }

        public static ForwardResult handled() {
            return HANDLED;
        }
    }
}
