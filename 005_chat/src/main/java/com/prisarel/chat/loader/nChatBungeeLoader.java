/*
 * Binds the Bungee loader to the proxy's nChatBungee bootstrap class and reports its version
 * string.
 */
package com.prisarel.chat.loader;

import com.prisarel.chat.loader.platform.BungeeLoader;

public class nChatBungeeLoader extends BungeeLoader {

    public nChatBungeeLoader() {
        super("com.prisarel.chat.proxy.bungee.nChatBungee");
    }

    @Override
    public String getVersion() {
        return "5.6.46";
    }
}
