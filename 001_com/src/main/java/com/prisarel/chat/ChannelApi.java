package com.prisarel.chat;

import javax.annotation.CheckReturnValue;

import lombok.NonNull;

public interface ChannelApi {

    SqlDatabase2 sendChannelMessage(@NonNull String server, @NonNull String... parts);

    String getName();

    @CheckReturnValue DatabaseTable getChannel(@NonNull String name);

    default void onLoad() {}

    SqlDatabase2 createChannel(@NonNull String channelName, @NonNull String... options);
}
