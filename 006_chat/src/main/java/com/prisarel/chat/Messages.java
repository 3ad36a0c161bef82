package com.prisarel.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The messages players get, read from the plug-in's configuration with the settings
 * ({@link ChannelRegistry#apply}). No folder held it (the messages enum the commands, filters and
 * notices call Messages, some MessageTemplate); written from those callers, with the constants
 * they name. Each message is read from "messages." and the key its name gives (lower case, '_' as
 * '-').
 */
public enum Messages {
    ALERT,
    ALREADY_IGNORED,
    ALREADY_IN_CHANNEL,
    BALANCE_TOO_LOW,
    BLOCKED,
    CANNOT_MESSAGE_SELF,
    CHANNEL_BLOCKED,
    CHANNEL_CREATED,
    CHANNEL_DELETED,
    CHANNEL_DISABLED,
    CHANNEL_EXISTS,
    CHANNEL_FOCUSED,
    CHANNEL_INFO,
    CHANNEL_MUTED,
    CHANNEL_NOT_FOUND,
    CHANNEL_RESTRICTED,
    CHANNEL_USAGE,
    COMMAND_USAGE,
    CONVERSATION_ENDED,
    CONVERSATION_STARTED,
    COOLDOWN_ACTIVE,
    EMPTY_MESSAGE,
    FLOOD_ALERT,
    HOVER_CHANNEL,
    IGNORED,
    MENTIONED,
    MESSAGES_DISABLED,
    NOT_ALLOWED,
    NOT_ENOUGH_MONEY,
    NOT_FOUND,
    NOT_PLAYER,
    NO_CHANNEL,
    NO_PERMISSION,
    PLAYERS_ONLY,
    PLAYER_NOT_FOUND,
    PLAYER_OFFLINE,
    PLAYER_ONLY,
    PRIVATE_MESSAGES_DISABLED,
    RELOAD_SUCCESS,
    SELF,
    SELF_MESSAGE,
    SUBCOMMAND_USAGE,
    TARGET_IGNORING,
    TARGET_MESSAGES_DISABLED,
    TARGET_NOT_LOGGED_IN,
    TARGET_UNAVAILABLE,
    UNIGNORED,
    UNKNOWN_PLAYER,
    UNKNOWN_SUBCOMMAND,
    USAGE;

    private volatile Object value;

    /** Reads every message from the file. */
    static void load(LineReader2 config) {
        for (Messages message : values()) {
            message.value = config.get("messages." + message.name().toLowerCase(Locale.ROOT).replace('_', '-'));
        }
    }

    /** The message with {0}, {1}... replaced by the arguments. */
    public String format(Object... args) {
        return fill(value == null ? "" : String.valueOf(value), args);
    }

    /** Each line of a message of several lines, with {0}, {1}... replaced by the arguments. */
    public List<String> formatList(Object... args) {
        List<String> lines = new ArrayList<>();
        if (value instanceof List) {
            for (Object line : (List<?>) value) {
                lines.add(fill(String.valueOf(line), args));
            }
        } else if (value != null) {
            lines.add(fill(String.valueOf(value), args));
        }
        return lines;
    }

    private static String fill(String text, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text;
    }
}
