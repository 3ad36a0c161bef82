/*
 * Holds the settings of a channel with separate sender, target and spy formats, a permission, a
 * capslock flag, proxy options, and balance, cost and delay values. Lombok generates getters,
 * chaining setters that return this, a builder whose defaults are the initial values shown, a
 * constructor that takes the name, and toString.
 */
package com.prisarel.chat.channel;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

@ToString
@Getter
@Setter
@Accessors(chain = true)
@Builder
@RequiredArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class PrivateChannel implements Channel {

    @Nonnull
    @lombok.NonNull
    private String name;
    @Builder.Default
    private String permission = "nchat.tell";
    @Builder.Default
    private String senderFormat = "not loaded";
    @Builder.Default
    private String targetFormat = "not loaded";
    @Builder.Default
    private String spyFormat = "not loaded";
    @Builder.Default
    private boolean preventCapslock = true;
    private boolean proxyChannel;
    private boolean loggable;
    private double minBalance;
    private double messageCost;
    private double delayMessage;
    @Nullable
    private String[] proxyServers;

    @Nonnull
    public String[] getProxyServers() {
        // A null array is reported as the shared empty array, so callers never receive null.
        return proxyServers == null ? PublicChannel.EMPTY_STR_ARRAY : proxyServers;
    }
}
