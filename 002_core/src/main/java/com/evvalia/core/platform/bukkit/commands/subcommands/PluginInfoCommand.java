package com.evvalia.core.platform.bukkit.commands.subcommands;

import com.evvalia.core.platform.bukkit.commands.LeafCommand;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.platform.bukkit.command.BukkitSender;
import com.evvalia.plugins.platform.bukkit.command.BukkitSubCommand;

/** Shows one library plug-in: its name, version and whether it is premium. */
public class PluginInfoCommand extends BukkitSubCommand {

    public PluginInfoCommand() {
        // one of the two names LeafCommand completes with the plug-ins' names alone (the other is ReloadSubCommand's)
        super(LeafCommand.getTableString(34), "", null);
        this.console = true;
        setUsage("<plugin>");
    }

    @Override
    public boolean onExecute(Object commandSender, String label, String[] args) {
        BukkitSender sender = (BukkitSender) commandSender;
        PluginLoader plugin = args.length < 1 ? null : PluginLoader.getPlugins().values().stream()
                .filter(p -> p.getName().equalsIgnoreCase(args[0])).findFirst().orElse(null);
        if (plugin == null) {
            sender.sendMessage(getUsage());
            return false;
        }
        sender.sendMessage(plugin.getName() + " " + plugin.getVersion() + (plugin.isPremium() ? " (premium)" : ""));
        return false;
    }
}
