package com.evvalia.core.platform.bukkit.commands.subcommands;

import com.evvalia.core.platform.bukkit.commands.LeafCommand;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.platform.bukkit.command.BukkitSender;
import com.evvalia.plugins.platform.bukkit.command.BukkitSubCommand;

/** Shows one library plug-in: its name, version and whether it is premium. */
public class PluginInfoCommand extends BukkitSubCommand {

    // 0: the description; 1: the permission; 2: the usage; 3: the line's start; 4: the separator; 5: the premium mark
    private static String[] strings;

    static {
        // this command's own table, read as its sibling UpdateCommand reads its own: the data is a hidden string of the product
        strings = new String[6];
        char[] table = UpdateCommand.decrypt("", new byte[16]).toCharArray();
        for (int position = 0, count = 0; position < table.length; count++) {
            int length = (table[position++] << 16 & ~table[position]) + table[position++];
            strings[count] = new String(table, position, length);
            position += length;
        }
    }

    public PluginInfoCommand() {
        // one of the two names LeafCommand completes with the plug-ins' names alone (the other is ReloadSubCommand's)
        super(LeafCommand.getTableString(34), strings[0], null);
        this.console = true;
        setPermission(strings[1]);
        setUsage(strings[2]);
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
        sender.sendMessage(strings[3] + plugin.getName() + (plugin.isPremium() ? strings[5] : "") + strings[4] + plugin.getVersion());
        return false;
    }
}
