// Stand-in for the TownyChat plug-in (com.palmergames.bukkit.TownyChat): only the members this project calls.
package com.palmergames.bukkit.TownyChat.listener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.entity.Player;

/** TownyChat's player listener: players talking in a directed channel, with that channel's name. */
public class TownyChatPlayerListener {
    public final Map<Player, String> directedChat = new ConcurrentHashMap<>();
}
