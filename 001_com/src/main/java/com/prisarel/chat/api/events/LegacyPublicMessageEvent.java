package com.prisarel.chat.api.events;

import com.prisarel.chat.ChannelUtil;
import com.prisarel.chat.LegacyChat;
import com.prisarel.chat.LegacyMessage;
import com.prisarel.chat.MessageFragment;
import com.prisarel.chat.BungeeSupport;
import com.prisarel.chat.VaultPlaceholderExpansion;
import com.prisarel.chat.api.events.internal.LegacyFragmentableMessageEvent;
import com.prisarel.chat.channel.LegacyChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.md_5.bungee.api.chat.BaseComponent;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.Player;

/**
 * The v2 API's event of a player's message in a channel of the older form (its files call it
 * PublicMessageEvent; 005's newer class of that name has another shape, so this one is written under
 * its own name from its callers: the chat listener, the per-channel command, LegacyChannel and the
 * tag handlers). One format, the channel's; {@link #allowed} holds the channel rules a player must
 * pass before the event is made (permission, balance and cost, delay between messages).
 */
public class LegacyPublicMessageEvent extends LegacyFragmentableMessageEvent<LegacyPublicMessageEvent> {

    /** When each player last spoke in each channel ("player:channel" -> millis), for the channel delay. */
    static final Map<String, Long> lastMessages = new ConcurrentHashMap<>();

    public final Player sender;

    public LegacyPublicMessageEvent(@Nonnull Player sender, @Nonnull String message, @Nonnull LegacyChannel channel) {
        super(channel, message);
        this.sender = sender;
    }

    @Nonnull
    public Player getSender() {
        return sender;
    }

    /**
     * The channel rules: the channel's permission, a balance of at least the channel's minimum and
     * its cost per message (when Vault's economy is there), and the channel's delay (seconds) since
     * the player's last message in it. The player is told which rule stopped the message.
     */
    public static boolean allowed(LegacyChat plugin, Player player, LegacyChannel channel) {
        String permission = channel.getPermission();
        if (permission != null && !permission.isEmpty() && !player.hasPermission(permission)) {
            player.sendMessage(LegacyMessage.noPermission.format());
            return false;
        }
        Economy economy = economy(plugin);
        if (economy != null && (channel.getMinBalance() > 0 || channel.getCostMessage() > 0)) {
            double balance = economy.getBalance(player);
            if (balance < channel.getMinBalance() || balance < channel.getCostMessage()) {
                player.sendMessage(LegacyMessage.notEnoughMoney.format(economy.format(Math.max(channel.getMinBalance(), channel.getCostMessage()))));
                return false;
            }
        }
        if (channel.getDelayMessage() > 0) {
            String key = player.getName().toLowerCase() + ':' + channel.getName().toLowerCase();
            long now = System.currentTimeMillis();
            Long last = lastMessages.get(key);
            long delay = (long) (channel.getDelayMessage() * 1000);
            if (last != null && now - last < delay) {
                player.sendMessage(LegacyMessage.waitDelay.format((delay - (now - last) + 999) / 1000));
                return false;
            }
            lastMessages.put(key, now);
        }
        return true;
    }

    @Nullable
    static Economy economy(LegacyChat plugin) {
        if (plugin.getIntegrationManagement() == null) {
            return null;
        }
        VaultPlaceholderExpansion vault = plugin.getIntegrationManagement().getPageCache();
        return vault == null ? null : vault.getEconomy();
    }

    /**
     * Who hears: online players holding the channel's permission and, for a channel with a distance,
     * in the sender's world within that distance. Then the tag handlers, the Bukkit event, and the
     * message goes out when no listener cancelled it.
     */
    @Override
    public void notify(LegacyChat plugin) {
        for (Player player : ChannelUtil.getOnlinePlayers()) {
            if (hears(player)) {
                recipients.add(player);
            }
        }
        plugin.getTranslatorManager().onPublicMessage(this);
        if (callEvt()) {
            sendMessage(plugin);
        }
    }

    boolean hears(Player player) {
        String permission = channel.getPermission();
        if (permission != null && !permission.isEmpty() && !player.hasPermission(permission)) {
            return false;
        }
        if (channel.getDistance() > 0) {
            return player.getWorld().equals(sender.getWorld())
                    && player.getLocation().distance(sender.getLocation()) <= channel.getDistance();
        }
        return true;
    }

    /**
     * Delivery: the cost is charged (and shown when the channel says so), the fragments go to every
     * recipient, the sender is told when no one else heard, and a BungeeCord channel is relayed to
     * the proxy.
     */
    @Override
    protected void sendMessage(LegacyChat plugin) {
        Economy economy = economy(plugin);
        if (economy != null && channel.getCostMessage() > 0) {
            economy.withdrawPlayer(sender, channel.getCostMessage());
            if (channel.isShowCostMessage()) {
                sender.sendMessage(LegacyMessage.costCharged.format(economy.format(channel.getCostMessage())));
            }
        }
        MessageFragment[] fragments = getFragments().values().toArray(new MessageFragment[0]);
        BaseComponent[] components = MessageFragment.toComponents(fragments);
        for (Player player : recipients) {
            player.spigot().sendMessage(components);
        }
        if (recipients.stream().allMatch(player -> player.getName().equals(sender.getName()))) {
            String noOneHears = BungeeSupport.noOneHears.asString();
            if (noOneHears != null && !noOneHears.isEmpty()) {
                sender.sendMessage(noOneHears);
            }
        }
        if (channel.isBungeecord() && BungeeSupport.isBungeecord() && plugin.getBukkitMessenger() != null) {
            plugin.getBukkitMessenger().sendPublicMessage(this, fragments, channel.getDistance() > 0);
        }
    }
}
