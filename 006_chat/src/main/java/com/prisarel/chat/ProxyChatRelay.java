package com.prisarel.chat;

/**
 * The part the proxy starts attach to their core ({@link MessageTarget#sendMessage(ChatWrapper)}):
 * on enable it prints the start banner ({@link ChatStatusSender}) and registers the plug-in's
 * channels with the proxy, the first with the relay that passes frames between the servers; on
 * disable it takes the channels out again.
 */
public class ProxyChatRelay extends ChatStatusSender {

    private final MessageHandler2 relay;
    private final String[] channels;

    public ProxyChatRelay(MessageHandler2 relay, String... channels) {
        this.relay = relay;
        this.channels = channels;
    }

    @Override
    public void onStart() {
        super.onStart();
        PacketCodec registrar = getStore();
        for (int i = 0; i < channels.length; i++) {
            registrar.forward(channels[i], i == 0 ? relay : null);
        }
    }

    @Override
    public void onPause() {
        PacketCodec registrar = getStore();
        for (String channel : channels) {
            registrar.onSend(channel);
        }
    }
}
