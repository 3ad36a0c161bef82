package com.prisarel.chat.api.v1;

import com.prisarel.chat.channel.LegacyChannel;
import com.prisarel.chat.LegacyChat;
import com.prisarel.chat.AltStringDecoder;

import java.util.Optional;
import java.util.Set;

import org.bukkit.entity.Player;

/**
 * Version 1 facade: every call delegates to the instance returned by LegacyChat.getApi().
 */
public class OpenChatAPI {

    public static int[] flags;
    public final OpenChatAPI$Unsafe unsafeApi = new OpenChatAPI$Unsafe();
    /**
     * Assigned only after initFlags() runs in the static block, so handleMessage never reads a
     * null flags array through this instance.
     */
    public static final OpenChatAPI INSTANCE;

    static {
        // Must run first: handleMessage reads flags[0], and the flags array does not exist until
        // this call.
        initFlags();
        INSTANCE = new OpenChatAPI();
    }

    public static OpenChatAPI getApi() {
        return INSTANCE;
    }

    /**
     * Returns the LegacyChat version.
     *
     * @return string with LegacyChat version.
     */
    public String getVersion() {
        return LegacyChat.getApi().getVersion();
    }

    /**
     * Reloads the channels.
     */
    public void reloadChannels() {
        LegacyChat.getApi().reloadChannels();
    }

    /**
     * Reloads the configuration.
     */
    public void reloadConfig() {
        LegacyChat.getApi().reloadConfig();
    }

    /**
     * Verifies if a channel with a determined name exists.
     *
     * @param name the channel name.
     * @return true if exists, otherwise false.
     */
    public boolean existsChannelByName(String name) {
        return LegacyChat.getApi().getChannelByName(name).isPresent();
    }

    /**
     * Verifies if a channel with a determined command exists.
     *
     * @param command the channel command.
     * @return true if exists, otherwise false.
     */
    public boolean existsChannelByCommand(String command) {
        return LegacyChat.getApi().getChannelByCommand(command).isPresent();
    }

    /**
     * Verifies if a channel with a determined name or command exists.
     *
     * @param nameOrCommand the channel name or command.
     * @return true if exists, otherwise false.
     */
    public boolean existsChannelByNameAndCommand(String nameOrCommand) {
        return LegacyChat.getApi().getChannelByNameAndCommand(nameOrCommand).isPresent();
    }

    /**
     * Gets a channel by its name.
     *
     * @param name the channel name
     * @return the channel associated to the name, if exists.
     */
    public Optional<LegacyChannel> getChannelByName(String name) {
        return LegacyChat.getApi().getChannelByName(name);
    }

    /**
     * Gets a channel by its command.
     *
     * @param command the channel command
     * @return the channel associated to the command, if exists.
     */
    public Optional<LegacyChannel> getChannelByCommand(String command) {
        return LegacyChat.getApi().getChannelByCommand(command);
    }

    /**
     * Gets a channel by its name or command.
     *
     * @param nameOrCommand the channel name or command.
     * @return the channel associated to the command or name, if exists.
     */
    public Optional<LegacyChannel> getChannelByNameAndCommand(String nameOrCommand) {
        return LegacyChat.getApi().getChannelByNameAndCommand(nameOrCommand);
    }

    /**
     * Returns all channels registered in LegacyChat.
     *
     * @return a set with all channels.
     */
    public Set<LegacyChannel> getChannels() {
        return LegacyChat.getApi().getChannels();
    }

    /**
     * Adds a channel into LegacyChat
     *
     * @param channel channel object.
     */
    public void addChannel(LegacyChannel channel) {
        LegacyChat.getApi().addChannel(channel);
    }

    /**
     * Process a message.
     *
     * @param sender message sender.
     * @param message the message content.
     * @param channel the message channel.
     */
    public void handleMessage(Player sender, String message, LegacyChannel channel) {
        // The fourth argument is derived from flags[0] rather than passed by the caller, so v1
        // callers cannot choose it; it is true whenever flags[0] is non-zero.
        LegacyChat.getApi().handleMessage(sender, message, channel, flags[0] != 0);
    }

    /**
     * Returns the same object on every call, created once per OpenChatAPI instance.
     */
    public OpenChatAPI$Unsafe unsafe() {
        return unsafeApi;
    }

    /**
     * Public and static, so calling it again replaces the array and changes what later
     * handleMessage calls pass.
     */
    public static void initFlags() {
        flags = new int[1];
        flags[0] = (0x1b ^ 0x30 ^ (0xba ^ 0x9d)) & (117 + 11 - -9 + 2 ^ 39 + 108 - 119 + 107
                ^ -AltStringDecoder.decode("\u03d5", (byte) 10, 68).length());
    }

}
