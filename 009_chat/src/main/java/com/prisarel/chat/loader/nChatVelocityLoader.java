/*
 * Velocity entry point: the @Plugin annotation supplies the plugin id and metadata, and Guice
 * injection supplies the proxy server, logger and data folder. The constructor forwards these to
 * VelocityLoader with the proxy main class name.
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
        version = "5.6.54",
        description = "Um plugin de chat simples e otimizado.",
        url = "https://www.plugin-vendor.example",
        authors = "PluginAuthor"
)
public class nChatVelocityLoader extends VelocityLoader {

    /**
     * Velocity constructs this class through Guice, so the parameters are filled by injection
     * rather than by callers.
     */
    @Inject
    public nChatVelocityLoader(ProxyServer server, Logger logger, @DataDirectory Path dataFolder) {
        super("com.prisarel.chat.proxy.velocity.nChatVelocity", server, logger, dataFolder);
    }

    /**
     * This string duplicates the annotation's version field and must be kept in step with it.
     */
    @Override
    public String getVersion() {
        return "5.6.54";
    }
}
