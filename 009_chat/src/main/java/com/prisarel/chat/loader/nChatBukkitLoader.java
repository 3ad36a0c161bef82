/*
 * Bukkit entry point that gives BukkitLoader the main class name and a fixed version string.
 */
package com.prisarel.chat.loader;

import com.prisarel.chat.loader.platform.BukkitLoader;

public class nChatBukkitLoader extends BukkitLoader {

	public nChatBukkitLoader() {
		super("com.prisarel.chat.nChat");
	}

	@Override
	public String getVersion() {
		return "5.6.54";
	}
}
