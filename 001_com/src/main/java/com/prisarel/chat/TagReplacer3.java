/*
 * Callback that rewrites a string for a sending player and may return null, as its annotation
 * states.
 */
package com.prisarel.chat;

import javax.annotation.Nullable;

import org.bukkit.entity.Player;

public interface TagReplacer3 {

	@Nullable
	String replaceTag(Player sender, String str);
}
