// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.plugin.messaging;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** Messenger kept in maps: outgoing channels per plug-in, incoming listeners per channel. */
public class StandardMessenger implements Messenger {
    private final Map<Plugin, Set<String>> outgoing = new ConcurrentHashMap<>();
    private final Map<String, List<Object[]>> incoming = new ConcurrentHashMap<>();

    private static String validate(String channel) {
        if (channel == null || channel.length() > 64 || channel.indexOf(':') <= 0) {
            throw new IllegalArgumentException("Channel must contain : separator and be at most 64 characters (attempted to use " + channel + ")");
        }
        return channel;
    }

    @Override
    public boolean isReservedChannel(String channel) {
        return channel.equals("minecraft:register") || channel.equals("minecraft:unregister");
    }

    @Override
    public void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        if (isReservedChannel(validate(channel))) {
            throw new IllegalArgumentException("Channel '" + channel + "' is reserved");
        }
        outgoing.computeIfAbsent(plugin, p -> ConcurrentHashMap.newKeySet()).add(channel);
    }

    @Override
    public void unregisterOutgoingPluginChannel(Plugin plugin, String channel) {
        Set<String> set = outgoing.get(plugin);
        if (set != null) {
            set.remove(channel);
        }
    }

    @Override
    public void unregisterOutgoingPluginChannel(Plugin plugin) {
        outgoing.remove(plugin);
    }

    @Override
    public void registerIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
        if (isReservedChannel(validate(channel))) {
            throw new IllegalArgumentException("Channel '" + channel + "' is reserved");
        }
        List<Object[]> list = incoming.computeIfAbsent(channel, c -> new CopyOnWriteArrayList<>());
        for (Object[] r : list) {
            if (r[0] == plugin && r[1] == listener) {
                throw new IllegalArgumentException("This registration already exists");
            }
        }
        list.add(new Object[] {plugin, listener});
    }

    @Override
    public void unregisterIncomingPluginChannel(Plugin plugin, String channel, PluginMessageListener listener) {
        List<Object[]> list = incoming.get(channel);
        if (list != null) {
            list.removeIf(r -> r[0] == plugin && r[1] == listener);
        }
    }

    @Override
    public void unregisterIncomingPluginChannel(Plugin plugin, String channel) {
        List<Object[]> list = incoming.get(channel);
        if (list != null) {
            list.removeIf(r -> r[0] == plugin);
        }
    }

    @Override
    public void unregisterIncomingPluginChannel(Plugin plugin) {
        for (List<Object[]> list : incoming.values()) {
            list.removeIf(r -> r[0] == plugin);
        }
    }

    @Override
    public Set<String> getOutgoingChannels(Plugin plugin) {
        Set<String> set = outgoing.get(plugin);
        return set == null ? new HashSet<>() : new HashSet<>(set);
    }

    @Override
    public Set<String> getIncomingChannels(Plugin plugin) {
        Set<String> out = new HashSet<>();
        for (Map.Entry<String, List<Object[]>> e : incoming.entrySet()) {
            for (Object[] r : e.getValue()) {
                if (r[0] == plugin) {
                    out.add(e.getKey());
                }
            }
        }
        return out;
    }

    @Override
    public boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
        return getOutgoingChannels(plugin).contains(channel);
    }

    @Override
    public boolean isIncomingChannelRegistered(Plugin plugin, String channel) {
        return getIncomingChannels(plugin).contains(channel);
    }

    @Override
    public void dispatchIncomingMessage(Player source, String channel, byte[] message) {
        List<Object[]> list = incoming.get(channel);
        if (list == null) {
            return;
        }
        for (Object[] r : list) {
            Plugin plugin = (Plugin) r[0];
            try {
                ((PluginMessageListener) r[1]).onPluginMessageReceived(channel, source, message);
            } catch (Throwable t) {
                plugin.getLogger().log(java.util.logging.Level.WARNING, "Could not pass incoming plugin message to " + plugin, t);
            }
        }
    }
}
