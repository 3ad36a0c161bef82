package com.prisarel.chat.channel;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.RequiredArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * A chat channel players talk in, reached by its name or one of its commands.
 */
@ToString
@Getter
@Setter
@Accessors(chain = true)
@Builder
@NoArgsConstructor
@RequiredArgsConstructor
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class PublicChannel implements Channel {

    public static final String[] EMPTY_STR_ARRAY = new String[0];

    @Nonnull
    @lombok.NonNull
    private String name;
    @Nullable
    private String[] commands;
    @Builder.Default
    private String format = "not loaded";
    @Builder.Default
    private String spyFormat = "not loaded";
    @Nullable
    private String permission;
    private double distance;
    private double minBalance;
    private double messageCost;
    private double delayMessage;
    private boolean showMessageCost;
    private boolean proxyChannel;
    @Nullable
    private String[] proxyServers;
    private boolean loggable;
    private boolean mentionable;
    private boolean highlight;
    @Builder.Default
    private boolean preventCapslock = true;

    /**
     * The first command, or null when the channel has none.
     */
    @Nullable
    public String getCommand() {
        return commands == null || commands.length == 0 ? null : commands[0];
    }

    /**
     * Makes the given command the channel's only command (none when null).
     */
    public PublicChannel setCommand(@Nullable String command) {
        this.commands = command == null ? null : new String[] {command};
        return this;
    }

    @Nonnull
    public String[] getCommands() {
        return commands == null ? EMPTY_STR_ARRAY : commands;
    }

    @Nonnull
    public String[] getProxyServers() {
        return proxyServers == null ? EMPTY_STR_ARRAY : proxyServers;
    }
}
