// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.entity;

/** The kinds of entity; the project only reads a kind's name(). */
public enum EntityType {
    PLAYER
}
