package com.evvalia.core.platform.bukkit.commands;

import com.evvalia.core.platform.bungee.commands.AltsCommand;
import com.evvalia.core.platform.commons.cache.AbstractCacheManager;
import com.evvalia.plugins.cache.objects.User;
import com.evvalia.plugins.platform.bukkit.command.BukkitCommand;
import com.evvalia.plugins.platform.bukkit.command.BukkitSender;
import com.evvalia.plugins.platform.bukkit.resources.strings.StringUtils;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/** The Bukkit form of the alts command: the other accounts that joined from a player's address. */
public class AlternateAccountsCommand extends BukkitCommand {

    public AlternateAccountsCommand() {
        super(AltsCommand.getTableString(5), "/" + AltsCommand.getTableString(5) + " <player>", Collections.emptyList());
        console = true;
    }

    @Override
    public boolean onExecute(Object commandSender, String label, String[] args) {
        BukkitSender sender = (BukkitSender) commandSender;
        if (args.length < 1) {
            sender.sendMessage(getUsage());
            return true;
        }
        User user = User.findBy(args[0]);
        if (user == null) {
            sender.sendMessage(args[0] + "?");
            return false;
        }
        List<String> names = AbstractCacheManager.getInstance().getUserDatabase()
                .findUsersBy(AltsCommand.getTableString(8), user.getAddress()).stream()
                .map(User::getUsername)
                .filter(name -> !name.equalsIgnoreCase(user.getUsername()))
                .collect(Collectors.toList());
        sender.sendMessage(user.getUsername() + ": " + StringUtils.getStringOfList(names));
        return false;
    }
}
