// Stand-in for a BungeeCord proxy on the real bungeecord-api: part of the minimal host that runs the plug-in jar.
package net.md_5.bungee;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import net.md_5.bungee.api.Favicon;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.config.ListenerInfo;
import net.md_5.bungee.api.config.ServerInfo;

/** The proxy's settings: offline mode, commands logged, the host's servers, no listeners bound. */
final class HostConfig implements ProxyConfig {
    private final HostProxy proxy;

    HostConfig(HostProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public int getTimeout() {
        return 30000;
    }

    @Override
    public String getUuid() {
        return "00000000-0000-0000-0000-000000000000";
    }

    @Override
    public Collection<ListenerInfo> getListeners() {
        return Collections.emptyList();
    }

    @Override
    public Map<String, ServerInfo> getServers() {
        return proxy.getServers();
    }

    @Override
    public boolean isOnlineMode() {
        return false;
    }

    @Override
    public boolean isLogCommands() {
        return true;
    }

    @Override
    public int getRemotePingCache() {
        return -1;
    }

    @Override
    public int getPlayerLimit() {
        return -1;
    }

    @Override
    public Collection<String> getDisabledCommands() {
        return proxy.getDisabledCommands();
    }

    @Override
    public int getServerConnectTimeout() {
        return 5000;
    }

    @Override
    public int getRemotePingTimeout() {
        return 5000;
    }

    @Override
    public int getThrottle() {
        return 4000;
    }

    @Override
    public boolean isIpForward() {
        return false;
    }

    @Override
    public String getFavicon() {
        return null;
    }

    @Override
    public Favicon getFaviconObject() {
        return null;
    }
}
