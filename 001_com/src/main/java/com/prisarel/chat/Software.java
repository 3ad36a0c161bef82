package com.prisarel.chat;

/**
 * The platform a plug-in of this older form runs on: a Bukkit server or a BungeeCord proxy.
 */
public enum Software {
    BUKKIT,
    BUNGEECORD
}
