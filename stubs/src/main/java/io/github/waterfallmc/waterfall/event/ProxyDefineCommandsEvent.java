// Stand-in for Waterfall's ProxyDefineCommandsEvent (io.github.waterfallmc.waterfall.event): only
// the members this project calls. The proxy fires it with the commands it is about to send to a
// receiver; listeners may remove entries from the map.
package io.github.waterfallmc.waterfall.event;

import java.util.Map;

import net.md_5.bungee.api.connection.Connection;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Event;

public class ProxyDefineCommandsEvent extends Event {

    private final Connection sender;
    private final Connection receiver;
    private final Map<String, Command> commands;

    public ProxyDefineCommandsEvent(Connection sender, Connection receiver, Map<String, Command> commands) {
        this.sender = sender;
        this.receiver = receiver;
        this.commands = commands;
    }

    public Connection getSender() {
        return sender;
    }

    public Connection getReceiver() {
        return receiver;
    }

    public Map<String, Command> getCommands() {
        return commands;
    }
}
