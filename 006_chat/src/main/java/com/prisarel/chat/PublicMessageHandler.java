package com.prisarel.chat;

import com.prisarel.chat.api.events.PublicMessageEvent;
import com.prisarel.chat.api.events.internal.MessageEvent;
import com.prisarel.chat.api.util.MessagePiece;
import com.prisarel.chat.channel.PublicChannel;

import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import org.bukkit.entity.Player;

/**
 * A player's message in a public channel on this server: whether the player may send it now
 * (channel cooldown, cost and minimum balance), then who hears it, the channel pipeline (filters,
 * formats, hooks), the Bukkit event, the charge, delivery, the spies and the log. No folder held it (003 and
 * 008 files of this name are the proxy-message handler, built as PublicMessageListener); written
 * from its caller ChatDispatcher.sendPublicChat, the same steps its siblings take for virtual
 * (ChannelMessageDispatcher) and proxied (PublicMessageListener) messages, and ChatNotifier's checks.
 */
public class PublicMessageHandler {

    private final nChat plugin;
    /** Who hears a message and how it is delivered: the rules proxied messages follow too. */
    private final PublicMessageListener rules;

    public PublicMessageHandler(nChat plugin) {
        this.plugin = plugin;
        this.rules = new PublicMessageListener(plugin);
    }

    /**
     * The minimum balance and the cost first (checked, not charged), then the channel's cooldown, as
     * the private-message handlers check theirs.
     */
    public boolean canSend(PublicChannel channel, Player player, MoneyCharge session) {
        return ChatNotifier.checkCostLimit(player, plugin.getMessageManager().getUpdateTask(), channel.getPermission(),
                channel.getMinBalance(), channel.getMessageCost())
                && ChatNotifier.checkChargeLimit(player, session, channel.getName(), channel.getPermission(), channel.getDelayMessage());
    }

    public void dispatch(PublicMessageEvent event, SectionTimer timer, @Nullable Consumer<PublicMessageEvent> onCancelled) {
        PublicChannel channel = event.getChannel();
        Player sender = event.getSender();
        timer.create("recipients", () -> ChatNotifier.setEventRecipients((MessageEvent<?>) event, recipient -> hears(channel, sender, recipient)));
        timer.create("pipeline", () -> plugin.getPlayerListener().onPublicMessage(event));
        timer.create("event", () -> ((BukkitChatBootstrap) plugin).getScheduler().getPluginManager().callEvent(event));
        if (onCancelled != null) {
            onCancelled.accept(event);
        }
        if (event.isCancelled()) {
            return;
        }
        CostProvider economy = plugin.getMessageManager().getUpdateTask();
        if (channel.getMessageCost() > 0.0 && economy != null && economy.getEconomy() != null) {
            economy.withdraw(sender, channel.getMessageCost());
        }
        Set<Player> recipients = event.getRecipients();
        MessagePiece[] pieces = event.getSenderPieces().toMessagePiece();
        Object[] components = timer.create("components", () -> MessageTag.toNativeComponents(pieces));
        String message = event.getMessage().toLowerCase(Locale.ENGLISH);
        timer.create("deliver", () -> rules.deliver(channel, sender.getName(), sender.getUniqueId(), message, recipients, components, channel.isHighlight()));
        timer.create("spy", () -> {
            if (!event.getSpyFormat().isEmpty()) {
                ChatNotifier.broadcastChannelMessage(plugin, channel, recipients, event.getSpyPieces());
            }
            ChatNotifier.logPublicMessage(channel, pieces);
        });
        ChatMessageListener proxy = plugin.getMessageListener();
        if (channel.isProxyChannel() && proxy != null) {
            timer.create("proxy", () -> proxy.sendPublic(channel, sender, pieces, event.getMessage()));
        }
    }

    /**
     * A player hears the channel by the rule of proxied messages (logged in, not ignoring the
     * sender, in the channel, holding its permission); within the channel's distance of the sender,
     * in the same world, when the channel has one.
     */
    private boolean hears(PublicChannel channel, Player sender, Player recipient) {
        if (!rules.hears(channel, sender.getUniqueId(), recipient)) {
            return false;
        }
        if (channel.getDistance() > 0.0) {
            return recipient.getWorld().equals(sender.getWorld())
                    && recipient.getLocation().distance(sender.getLocation()) <= channel.getDistance();
        }
        return true;
    }
}
