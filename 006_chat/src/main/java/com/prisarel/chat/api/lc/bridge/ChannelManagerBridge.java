package com.prisarel.chat.api.lc.bridge;

import br.com.valnono.legendchat.channels.types.Channel;

import java.io.File;
import java.util.List;

/**
 * The LegendChat channel manager over nChat's channels ({@link LCBridge#createChannelManager()}).
 * No folder held it; written from its implementation (com.prisarel.chat.NChatChannelManager).
 */
public interface ChannelManagerBridge {

    Channel channelByNickname(String nickname);

    List<Channel> channels();

    boolean existsChannelByName(String name);

    Channel channelByName(String name);

    void loadChannels();

    Channel defaultChannel();

    void createChannel(Channel channel);

    Channel channelByNameOrNickname(String nameOrNickname);

    void deleteChannel(Channel channel);

    void loadChannel(File channel);

    boolean existsChannelByNameOrNickname(String nameOrNickname);
}
