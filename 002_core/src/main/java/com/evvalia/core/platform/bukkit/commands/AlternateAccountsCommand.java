package com.evvalia.core.platform.bukkit.commands;

import com.evvalia.core.platform.bukkit.EvvaLiaHolder;
import com.evvalia.core.platform.commons.cache.AbstractCacheManager;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.cache.objects.User;
import com.evvalia.plugins.platform.bukkit.command.BukkitCommand;
import com.evvalia.plugins.platform.bukkit.command.BukkitSender;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The Bukkit form of the alts command: the other accounts that joined from a player's address. Its replies come from
 * the core's messages file by their keys, as the proxy's AltsCommand makes them.
 */
public class AlternateAccountsCommand extends BukkitCommand {

    // 0: the name; 1: the usage; 2: the user field the query searches by; 3: the messages file ahead of the language;
    // 4-5: the key and placeholder of "not found"; 6: the key of the player's lines; 7-8: the key and placeholder of
    // the accounts list; 9-10: the key and placeholder of the usage
    private static String[] strings;

    static {
        // this command's own table, read as its sibling LeafCommand reads its own: the data is a hidden string of the product
        strings = new String[11];
        char[] table = LeafCommand.decrypt("", new byte[16]).toCharArray();
        for (int position = 0, count = 0; position < table.length; count++) {
            int length = (table[position++] << 16 & ~table[position]) + table[position++];
            strings[count] = new String(table, position, length);
            position += length;
        }
    }

    public AlternateAccountsCommand() {
        super(strings[0], strings[1], Collections.emptyList());
        console = true;
    }

    @Override
    public boolean onExecute(Object commandSender, String label, String[] args) {
        BukkitSender sender = (BukkitSender) commandSender;
        PluginLoader core = EvvaLiaHolder.getLoader().getBukkitPluginLoader();
        PluginConfig messages = core.getConfig(strings[3] + core.getLanguage().getId().toLowerCase());
        if (args.length < 1) {
            sender.sendMessage(messages.getString(strings[9]).replace(strings[10], getUsage()));
            return true;
        }
        User user = User.findBy(args[0]);
        if (user == null) {
            sender.sendMessage(messages.getString(strings[4]).replace(strings[5], args[0]));
            return false;
        }
        messages.getStringList(strings[6]).forEach(line -> sender.sendMessage(user.applyPlaceholders(line)));
        List<String> names = AbstractCacheManager.getInstance().getUserDatabase()
                .findUsersBy(strings[2], user.getAddress()).stream()
                .map(User::getUsername)
                .filter(name -> !name.equalsIgnoreCase(user.getUsername()))
                .collect(Collectors.toList());
        if (!names.isEmpty()) {
            messages.getStringList(strings[7]).forEach(line ->
                    sender.sendMessage(user.applyPlaceholders(line).replace(strings[8], StringUtils.getStringOfList(names))));
        }
        return false;
    }
}
