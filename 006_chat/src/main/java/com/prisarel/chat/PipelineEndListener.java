package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;
import com.prisarel.chat.api.util.MessagePiece;

import java.util.Optional;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The held-item placeholder: the first of the two listeners ChannelManager runs last in its
 * pipeline, before MessageFormatter. No folder holds it (008's ChannelManager copy, of this
 * version, names it ChatItemPlaceholder); written from that slot and the item hover factory it
 * calls ({@link ComponentFactory#createForItem}). When the sender holds its permission and an item,
 * the message piece of each format becomes the message with the placeholder replaced by the item
 * text, hovering the item. The placeholder, the item text, the permission and the name are hidden
 * strings of the product.
 */
public class PipelineEndListener implements MessageHandler {

    private static final String PLACEHOLDER = StringDecoderC.reveal("", (byte) 23, 69);
    private static final String ITEM_TEXT = StringDecoderC.restore("", (byte) 23, 68);
    private static final String PERMISSION = StringDecoderC.decode("", (byte) 23, 65);
    private static final String NAME = StringDecoderC.expand("", (byte) 23, 69);
    /** The tag of the message piece in every format (the events' own tag). */
    private static final String MESSAGE_TAG = "message";

    @Override
    public void onPrivateMessage(PrivateMessageEvent event, nChat chat) {
        showItem(event.getSender(), event.getMessage(), event.getPiece(MESSAGE_TAG, PrivateMessageEvent.Type.SENDER),
                event.getPiece(MESSAGE_TAG, PrivateMessageEvent.Type.TARGET));
    }

    /** The message comes from a player of another server, whose held item is not known here. */
    @Override
    public void onProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat chat) {
    }

    @Override
    public void onPublicMessage(PublicMessageEvent event, nChat chat) {
        showItem(event.getSender(), event.getMessage(), event.getSenderPiece(MESSAGE_TAG), event.getSpyPiece(MESSAGE_TAG));
    }

    @SafeVarargs
    private static void showItem(Player sender, String message, Optional<MessagePiece>... pieces) {
        if (!message.contains(PLACEHOLDER) || !sender.hasPermission(PERMISSION)) {
            return;
        }
        ItemStack item = sender.getItemInHand();
        ComponentFactory factory = ComponentFactory.forEnvironment();
        if (item == null || item.getType().isAir() || factory == null) {
            return;
        }
        ComponentEditor component = factory.createForItem(message.replace(PLACEHOLDER, ITEM_TEXT), item);
        if (component == null) {
            return;
        }
        for (Optional<MessagePiece> piece : pieces) {
            piece.ifPresent(p -> p.editComponent(component.clone()));
        }
    }

    @Override
    public String getName() {
        return NAME;
    }
}
