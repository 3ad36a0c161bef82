package com.prisarel.chat.api.events;

import com.prisarel.chat.ChannelUtil;
import com.prisarel.chat.LegacyChat;
import com.prisarel.chat.MessageFragment;
import com.prisarel.chat.api.events.internal.LegacyFragmentableMessageEvent;
import com.prisarel.chat.channel.LegacyChannel;

import javax.annotation.Nonnull;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.entity.Player;

/**
 * The v2 API's event of a channel message that came from another server through BungeeCord (the
 * public counterpart of {@link BungeePrivateMessageEvent}; written from its caller
 * {@code ChatEventConstants}, which rebuilds the channel and the fragments from the proxy's message).
 * The sender is a name on the server it came from; {@code local} is the flag the sending server put
 * in the message. The holders of the channel's permission on this server hear it.
 */
public class BungeePublicMessageEvent extends LegacyFragmentableMessageEvent<BungeePublicMessageEvent> {

    @Nonnull
    public final String sender;
    @Nonnull
    public final String serverName;
    public final boolean local;

    public BungeePublicMessageEvent(@Nonnull String sender, @Nonnull String message, @Nonnull String serverName, @Nonnull LegacyChannel channel, boolean local) {
        super(channel, message);
        this.sender = sender;
        this.serverName = serverName;
        this.local = local;
    }

    @Nonnull
    public String getSender() {
        return sender;
    }

    @Nonnull
    public String getServerName() {
        return serverName;
    }

    public boolean isLocal() {
        return local;
    }

    @Override
    public void notify(LegacyChat plugin) {
        String permission = channel.getPermission();
        for (Player player : ChannelUtil.getOnlinePlayers()) {
            if (permission == null || permission.isEmpty() || player.hasPermission(permission)) {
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
