/*
 * Binds the Bukkit loader to the nChat bootstrap class and reports its version string.
 */
package com.prisarel.chat.loader;

import com.prisarel.chat.loader.platform.BukkitLoader;

public class nChatBukkitLoader extends BukkitLoader {

    public nChatBukkitLoader() {
        super("com.prisarel.chat.nChat");
    }

    @Override
    public String getVersion() {
        return "5.6.46";
    }
}
