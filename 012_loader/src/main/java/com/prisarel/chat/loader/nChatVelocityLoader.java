/*
 * Velocity plugin entry point: the proxy builds this class through Guice injection and hands it
 * the server, logger, plugin container and data directory, which go to the VelocityLoader
 * superclass along with a fully qualified class name.
 */
package com.prisarel.chat.loader;

import com.google.inject.Inject;
import com.prisarel.chat.loader.platform.VelocityLoader;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.plugin.PluginContainer;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.ProxyServer;

import java.nio.file.Path;

import org.slf4j.Logger;

/**
 * Annotation attributes need compile-time constants, so version reads BuildData.VERSION directly
 * instead of calling getVersion().
 */
@Plugin(id = "nchat",name = "nChat",version = BuildData.VERSION,description = "Um plugin de chat simples e otimizado.",url = "https://www.chatplugin.example",authors = "PluginAuthor")
public class nChatVelocityLoader extends VelocityLoader {

    @Inject
    public nChatVelocityLoader(ProxyServer server, Logger logger, PluginContainer pluginContainer, @DataDirectory Path dataDirectory) {
        super("com.prisarel.chat.proxy.velocity.nChatVelocity", server, logger, pluginContainer, dataDirectory);
    }

    @Override
    public String getVersion() {
        return BuildData.getVersion();
    }

}
