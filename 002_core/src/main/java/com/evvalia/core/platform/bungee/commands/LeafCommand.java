package com.evvalia.core.platform.bungee.commands;

import com.evvalia.core.platform.bungee.EvvaLia;
import com.evvalia.core.platform.bungee.commands.info.PluginInfoCommand;
import com.evvalia.core.platform.bungee.commands.info.PluginVersionCommand;
import com.evvalia.plugins.platform.bungee.command.BungeeCommand;
import com.evvalia.plugins.platform.bungee.command.BungeeSubCommand;

/**
 * The core's main command on the proxy (named after the core), with the plug-in info and version
 * sub-commands; without a sub-command it shows the list of sub-commands.
 */
public class LeafCommand extends BungeeCommand {

    public LeafCommand() {
        super(EvvaLia.getInstance().getName().toLowerCase());
        console = true;
        setSubCommands(new PluginInfoCommand(), new PluginVersionCommand());
    }

    /**
     * Target of a call the obfuscation put behind a condition that is always false (EvvaLia$1); it has
     * nothing to do.
     */
    public static void verifyGuard() {
    }

    @Override
    public boolean onExecute(Object sender, String label, String[] args) {
        for (BungeeSubCommand subCommand : getSubCommands().asMap().values()) {
            if (subCommand instanceof PluginInfoCommand) {
                return subCommand.onExecute(sender, subCommand.getName(), new String[0]);
            }
        }
        return false;
    }
}
