/*
 * Declares the Velocity plugin metadata and binds the Velocity loader to the nChatVelocity
 * bootstrap class.
 */
package com.prisarel.chat.loader;

import com.google.inject.Inject;
import com.prisarel.chat.loader.platform.VelocityLoader;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.ProxyServer;

import java.nio.file.Path;

import org.slf4j.Logger;

@Plugin(
        id = "nchat",
        name = "nChat",
        version = "5.6.46",
        description = "Um plugin de chat simples e otimizado.",
        url = "https://www.chatplugin.example",
        authors = {
                "ChatDev"
        }
)
public class nChatVelocityLoader extends VelocityLoader {

    // Velocity injects the proxy, logger and data folder, and all three pass to the base class
    // before the bootstrap is created.
    @Inject
    public nChatVelocityLoader(ProxyServer server, Logger logger, @DataDirectory Path dataDirectory) {
        super("com.prisarel.chat.proxy.velocity.nChatVelocity", server, logger, dataDirectory);
    }

    @Override
    public String getVersion() {
        return "5.6.46";
    }
}
