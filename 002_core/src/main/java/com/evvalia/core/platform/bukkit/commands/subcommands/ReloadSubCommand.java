package com.evvalia.core.platform.bukkit.commands.subcommands;

import com.evvalia.core.platform.bukkit.commands.LeafCommand;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.platform.bukkit.command.BukkitSender;
import com.evvalia.plugins.platform.bukkit.command.BukkitSubCommand;

/** Reloads one library plug-in (its configs and bootstrap), or all of them. */
public class ReloadSubCommand extends BukkitSubCommand {

    public ReloadSubCommand() {
        // one of the two names LeafCommand completes with the plug-ins' names alone (the other is
        // PluginInfoCommand's; the name completed with a word before them is UpdateCommand's, which takes that word)
        super(LeafCommand.getTableString(4), "", null);
        this.console = true;
        setUsage("<plugin|all>");
    }

    @Override
    public boolean onExecute(Object commandSender, String label, String[] args) {
        BukkitSender sender = (BukkitSender) commandSender;
        if (args.length < 1) {
            sender.sendMessage(getUsage());
            return false;
        }
        int reloaded = 0;
        for (PluginLoader plugin : PluginLoader.getPlugins().values()) {
            if (plugin.isEnabled() && (args[0].equalsIgnoreCase(LeafCommand.getTableString(30)) || plugin.getName().equalsIgnoreCase(args[0]))) {
                plugin.onReload();
                reloaded++;
            }
        }
        sender.sendMessage("Reloaded: " + reloaded);
        return false;
    }
}
