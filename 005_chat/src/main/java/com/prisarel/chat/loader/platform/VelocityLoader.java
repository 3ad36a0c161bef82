/*
 * Velocity plugin base that creates a bootstrap from a class name and drives it from proxy events:
 * initialization runs load then enable back to back, and shutdown runs disable. It keeps the
 * injected server, logger and data folder for the bootstrap to read through its getters.
 */
package com.prisarel.chat.loader.platform;

import com.prisarel.chat.loader.LoaderBootstrap;
import com.prisarel.chat.loader.MemClassLoader;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.proxy.ProxyServer;

import java.io.File;
import java.nio.file.Path;

import org.slf4j.Logger;

public abstract class VelocityLoader {
    private final LoaderBootstrap plugin;

    private final ProxyServer server;
    private final Logger logger;
    private final File dataDirectory;

    public VelocityLoader(String bootstrapClass, ProxyServer server, Logger logger, Path dataDirectory) {
        // Fields are set before createLoader receives this, so a bootstrap that reads the getters
        // during construction sees them filled.
        this.server = server;
        this.logger = logger;
        this.dataDirectory = dataDirectory.toFile();
        MemClassLoader loader = new MemClassLoader(getClass().getClassLoader());
        plugin = loader.createLoader(bootstrapClass, VelocityLoader.class, this);
    }

    @Subscribe
    public void onProxyInitialization(ProxyInitializeEvent event) {
        // There is no separate load event here, so both steps run in order on initialization.
        plugin.load();
        plugin.enable();
    }

    @Subscribe
    public void onProxyShutdown(ProxyShutdownEvent event) {
        plugin.disable();
    }

    public ProxyServer getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    public File getDataDirectory() {
        return dataDirectory;
    }

    public abstract String getVersion();
}
