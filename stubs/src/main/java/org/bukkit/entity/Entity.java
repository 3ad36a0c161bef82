// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.entity;

import java.util.UUID;

/** Anything in a world that has an identity: the chat shows one in a hover (show-entity). */
public interface Entity {
    UUID getUniqueId();

    EntityType getType();

    /** The name set on this entity, or null when it has none. */
    String getCustomName();

    /** Whether a plug-in has set metadata under the key on this entity (Bukkit's Metadatable). */
    boolean hasMetadata(String key);
}
