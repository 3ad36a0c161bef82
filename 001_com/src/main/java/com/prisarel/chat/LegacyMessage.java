package com.prisarel.chat;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * The messages of the older Bukkit form's commands and chat listener (written from its callers, which
 * name it ChatMessages, Message or MessageKey and format it through MessageFormatter; the constants
 * one message had under several names were joined). Each text is read from the "messages" section of
 * the configuration when {@link BungeeSupport#load(FileStorage)} runs; {@code {0}}, {@code {1}}... in a
 * text stand for the arguments of {@link #format(Object...)}, and {@code &} starts a color code.
 */
public enum LegacyMessage {
    alreadyMember,
    blockedByTarget,
    cannotIgnoreSelf,
    cannotMessageSelf,
    channelCreated,
    channelDeleted,
    channelDisabled,
    channelExists,
    channelMuted,
    channelNotEnabled,
    channelSelected,
    channelUsage,
    configReloaded,
    costCharged,
    disabled,
    editorPrompt,
    editorSaved,
    emptyMessage,
    helpLine,
    ignored,
    noPermission,
    notEnoughMoney,
    playerNotFound,
    playerOnline,
    playerOnly,
    pluginInfo,
    sendHint,
    targetDisabled,
    unignored,
    unknownChannel,
    unknownSubcommand,
    usage,
    waitDelay;

    private String text = "";

    static void load(FileStorage config) {
        for (LegacyMessage message : values()) {
            message.text = config.getStringWithDefault("messages." + message.name(), "");
        }
    }

    public String format(Object... args) {
        String result = text;
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return ChatColor.translateAlternateColorCodes('&', result);
    }

    /** Tells the player about the plug-in where a feature is closed to this copy (not licensed). */
    public static void sendInfo(Player player) {
        player.sendMessage(pluginInfo.format());
    }
}
