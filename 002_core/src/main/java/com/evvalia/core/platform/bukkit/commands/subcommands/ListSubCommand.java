package com.evvalia.core.platform.bukkit.commands.subcommands;

import com.evvalia.core.platform.bukkit.commands.LeafCommand;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.platform.bukkit.command.BukkitSender;
import com.evvalia.plugins.platform.bukkit.command.BukkitSubCommand;

/** Lists the library plug-ins on the server with their versions. */
public class ListSubCommand extends BukkitSubCommand {

    public ListSubCommand() {
        // LeafCommand runs the sub-command of this name when it cannot show its menu
        super(LeafCommand.getTableString(6), "", null);
        this.console = true;
    }

    @Override
    public boolean onExecute(Object commandSender, String label, String[] args) {
        BukkitSender sender = (BukkitSender) commandSender;
        for (PluginLoader plugin : PluginLoader.getPlugins().values()) {
            sender.sendMessage((plugin.isEnabled() ? "+ " : "- ") + plugin.getName() + " " + plugin.getVersion());
        }
        return false;
    }
}
