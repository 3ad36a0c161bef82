package com.evvalia.core.platform.bukkit.commands.subcommands;

import com.evvalia.core.platform.bukkit.commands.LeafCommand;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.platform.bukkit.command.BukkitSender;
import com.evvalia.plugins.platform.bukkit.command.BukkitSubCommand;

/** Lists the library plug-ins on the server with their versions. */
public class ListSubCommand extends BukkitSubCommand {

    // 0: the description; 1: the permission; 2-3: the marks of an enabled and a disabled plug-in; 4: the separator
    private static String[] strings;

    static {
        // this command's own table, read as its sibling UpdateCommand reads its own: the data is a hidden string of the product
        strings = new String[5];
        char[] table = UpdateCommand.decrypt("", new byte[16]).toCharArray();
        for (int position = 0, count = 0; position < table.length; count++) {
            int length = (table[position++] << 16 & ~table[position]) + table[position++];
            strings[count] = new String(table, position, length);
            position += length;
        }
    }

    public ListSubCommand() {
        // LeafCommand runs the sub-command of this name when it cannot show its menu
        super(LeafCommand.getTableString(6), strings[0], null);
        this.console = true;
        setPermission(strings[1]);
    }

    @Override
    public boolean onExecute(Object commandSender, String label, String[] args) {
        BukkitSender sender = (BukkitSender) commandSender;
        for (PluginLoader plugin : PluginLoader.getPlugins().values()) {
            sender.sendMessage((plugin.isEnabled() ? strings[2] : strings[3]) + plugin.getName() + strings[4] + plugin.getVersion());
        }
        return false;
    }
}
