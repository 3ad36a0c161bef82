package br.com.valnono.legendchat.channels.types;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * A chat channel as the LegendChat-compatible API shows it to other plug-ins: its names, format,
 * colour, costs, delay, range and who sees it.
 */
public interface Channel {

    String getName();

    String getNickname();

    void setNickname(String nickname);

    String getFormat();

    void setFormat(String format);

    String getColor();

    String getStringColor();

    void setColor(ChatColor color);

    boolean isShortcutAllowed();

    void setShortcutAllowed(boolean shortcutAllowed);

    boolean isFocusNeeded();

    void setFocusNeeded(boolean neededFocus);

    boolean isCrossworlds();

    void setCrossworlds(boolean crossWorlds);

    double getMaxDistance();

    void setMaxDistance(double distance);

    double getCostPerMessage();

    void setCostPerMessage(double cost);

    double getMessageCost();

    void setMessageCost(double cost);

    boolean showCostMessage();

    void setShowCostMessage(boolean show);

    int getDelayPerMessage();

    void setDelayPerMessage(int delay);

    List<Player> getPlayersWhoCanSeeChannel();

    List<Player> getPlayersFocusedInChannel();

    void sendMessage(String message);

    void sendMessage(Player player, String message);

    void sendMessage(Player player, String message, String format, boolean isJSON);
}
