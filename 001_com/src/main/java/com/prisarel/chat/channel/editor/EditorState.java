package com.prisarel.chat.channel.editor;

import com.prisarel.chat.channel.LegacyChannel;

import org.bukkit.Material;

/**
 * What a {@link ChannelEditor} is changing: one setting of the channel each (no folder held it;
 * written from {@code ChannelEditor}, which keeps one, and the settings {@link LegacyChannel} saves).
 * A text or number setting is typed in the chat; a switch is flipped by its click in the editor
 * inventory.
 */
public enum EditorState {
    COMMAND(Material.NAME_TAG, false),
    FORMAT(Material.PAPER, false),
    PERMISSION(Material.BOOK, false),
    DISTANCE(Material.OAK_SIGN, false),
    MIN_BALANCE(Material.DIAMOND, false),
    COST(Material.DIAMOND, false),
    DELAY(Material.OAK_SIGN, false),
    SHOW_COST(Material.PAPER, true),
    BUNGEECORD(Material.PAPER, true),
    MENTIONABLE(Material.PAPER, true),
    HIGHLIGHT(Material.PAPER, true),
    LOGGABLE(Material.PAPER, true);

    public final Material icon;
    /** A switch: flipped on click, not typed. */
    public final boolean toggle;

    EditorState(Material icon, boolean toggle) {
        this.icon = icon;
        this.toggle = toggle;
    }

    /** The setting's current value in the channel. */
    public Object get(LegacyChannel channel) {
        switch (this) {
            case COMMAND: return channel.getCommand();
            case FORMAT: return channel.getFormat();
            case PERMISSION: return channel.getPermission();
            case DISTANCE: return channel.getDistance();
            case MIN_BALANCE: return channel.getMinBalance();
            case COST: return channel.getCostMessage();
            case DELAY: return channel.getDelayMessage();
            case SHOW_COST: return channel.isShowCostMessage();
            case BUNGEECORD: return channel.isBungeecord();
            case MENTIONABLE: return channel.isMentionable();
            case HIGHLIGHT: return channel.isDestaque();
            default: return channel.isLoggable();
        }
    }

    /** Flips a switch. */
    public void toggle(LegacyChannel channel) {
        switch (this) {
            case SHOW_COST: channel.setShowCostMessage(!channel.isShowCostMessage()); break;
            case BUNGEECORD: channel.setBungeecord(!channel.isBungeecord()); break;
            case MENTIONABLE: channel.setMentionable(!channel.isMentionable()); break;
            case HIGHLIGHT: channel.setDestaque(!channel.isDestaque()); break;
            case LOGGABLE: channel.setLoggable(!channel.isLoggable()); break;
            default: throw new IllegalStateException(name() + " is typed, not switched");
        }
    }

    /**
     * Sets the typed value; false when a number setting got no number (the channel is left as it
     * was).
     */
    public boolean apply(LegacyChannel channel, String input) {
        switch (this) {
            case COMMAND: channel.setCommand(input); return true;
            case FORMAT: channel.setFormat(input); return true;
            case PERMISSION: channel.setPermission(input); return true;
            default:
                break;
        }
        double value;
        try {
            value = Double.parseDouble(input.trim());
        } catch (NumberFormatException e) {
            return false;
        }
        switch (this) {
            case DISTANCE: channel.setDistance(value); return true;
            case MIN_BALANCE: channel.setMinBalance(value); return true;
            case COST: channel.setCostMessage(value); return true;
            case DELAY: channel.setDelayMessage(value); return true;
            default: return false;
        }
    }
}
