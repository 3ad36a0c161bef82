package com.evvalia.core.platform.bukkit.commands.subcommands;

import com.evvalia.core.platform.bukkit.commands.LeafCommand;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.platform.bukkit.command.BukkitSender;
import com.evvalia.plugins.platform.bukkit.command.BukkitSubCommand;

/** Reloads one library plug-in (its configs and bootstrap), or all of them. */
public class ReloadSubCommand extends BukkitSubCommand {

    // 0: the description; 1: the permission; 2: the usage; 3: the reply ahead of the count
    private static String[] strings;

    static {
        // this command's own table, read as its sibling UpdateCommand reads its own: the data is a hidden string of the product
        strings = new String[4];
        char[] table = UpdateCommand.decrypt("", new byte[16]).toCharArray();
        for (int position = 0, count = 0; position < table.length; count++) {
            int length = (table[position++] << 16 & ~table[position]) + table[position++];
            strings[count] = new String(table, position, length);
            position += length;
        }
    }

    public ReloadSubCommand() {
        // one of the two names LeafCommand completes with the plug-ins' names alone (the other is
        // PluginInfoCommand's; the name completed with a word before them is UpdateCommand's, which takes that word)
        super(LeafCommand.getTableString(4), strings[0], null);
        this.console = true;
        setPermission(strings[1]);
        setUsage(strings[2]);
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
        sender.sendMessage(strings[3] + reloaded);
        return false;
    }
}
