package com.prisarel.chat.api.lc.bridge;

/**
 * What the LegendChat-compatible API (br.com.valnono.legendchat) reaches nChat through; nChat's
 * side is {@link com.prisarel.chat.ChatLCBridge}, registered in {@link LCBridgeHolder}. No folder
 * held it; written from its implementation.
 */
public interface LCBridge {

    ChannelManagerBridge createChannelManager();
}
