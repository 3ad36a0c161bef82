package com.prisarel.chat.api.events;

import com.prisarel.chat.ChannelUtil;
import com.prisarel.chat.LegacyChat;
import com.prisarel.chat.MessageFragment;
import com.prisarel.chat.api.events.internal.LegacyFragmentableMessageEvent;
import com.prisarel.chat.channel.LegacyChannel;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.entity.Player;

/**
 * The v2 API's event of a message put into a channel by the plug-in or another plug-in, with no
 * player behind it (its callers call it VirtualMessageEvent: {@code LegacyChannel.handleVirtualMessage}
 * and the LegendChat channel; 005's newer class of that name has another shape). The sender is a name
 * only, or none. With {@code bypass} every online player hears it, else the holders of the channel's
 * permission.
 */
public class LegacyVirtualMessageEvent extends LegacyFragmentableMessageEvent<LegacyVirtualMessageEvent> {

    @Nullable
    public final String sender;
    public final boolean bypass;

    public LegacyVirtualMessageEvent(@Nullable String sender, @Nonnull String message, @Nonnull LegacyChannel channel, boolean bypass) {
        super(channel, message);
        this.sender = sender;
        this.bypass = bypass;
    }

    @Nullable
    public String getSender() {
        return sender;
    }

    public boolean isBypass() {
        return bypass;
    }

    @Override
    public void notify(LegacyChat plugin) {
        String permission = channel.getPermission();
        for (Player player : ChannelUtil.getOnlinePlayers()) {
            if (bypass || permission == null || permission.isEmpty() || player.hasPermission(permission)) {
                recipients.add(player);
            }
        }
        if (callEvt()) {
            sendMessage(plugin);
        }
    }

    @Override
    protected void sendMessage(LegacyChat plugin) {
        BaseComponent[] components = MessageFragment.toComponents(getFragments().values().toArray(new MessageFragment[0]));
        for (Player player : recipients) {
            player.spigot().sendMessage(components);
        }
    }
}
