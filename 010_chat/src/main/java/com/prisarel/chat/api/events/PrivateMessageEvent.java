package com.prisarel.chat.api.events;

import com.prisarel.chat.api.util.map.MessagePieceMap;
import com.prisarel.chat.api.events.internal.MultiFragmentableMessageEvent;
import com.prisarel.chat.api.events.internal.SpoofableEvent;
import com.prisarel.chat.api.nChatAPI;
import com.prisarel.chat.api.util.Component;
import com.prisarel.chat.api.util.MessagePiece;
import com.prisarel.chat.channel.PrivateChannel;

import java.util.Optional;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

import lombok.Generated;
import lombok.Getter;

import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

public class PrivateMessageEvent extends MultiFragmentableMessageEvent<PrivateMessageEvent> implements SpoofableEvent {
    @Getter
    @Nonnull
    private final Player sender;
    @Getter
    @Nonnull
    private final Player target;
    @Nonnull
    private final PrivateChannel senderChannel, targetChannel;
    @Getter
    private boolean spoofSend;

    public PrivateMessageEvent(@Nonnull PrivateChannel senderChannel, @Nonnull PrivateChannel targetChannel, @Nonnull Player sender, @Nonnull Player target, @Nonnull String message) {
        super(
                message,
                3,
                targetChannel.getSenderFormat(),
                senderChannel.getTargetFormat(),
                senderChannel.getSpyFormat()
        );
        this.sender = sender;
        this.target = target;
        this.senderChannel = senderChannel;
        this.targetChannel = targetChannel;
    }

    @Override
    public void setSpoofSend() {
        if (!spoofSend) recipients.removeIf(p -> !p.getName().equals(sender.getName()));
        spoofSend = true;
    }

    @Nonnull
    public PrivateChannel getChannel() {
        return senderChannel;
    }

    @Nonnull
    public PrivateChannel getSenderChannel() {
        return senderChannel;
    }

    @Nonnull
    public PrivateChannel getTargetChannel() {
        return targetChannel;
    }

    @Nonnull
    public String getSenderFormat() {
        return getFormat(Type.SENDER);
    }

    @Nonnull
    public String getTargetFormat() {
        return getFormat(Type.TARGET);
    }

    @Nonnull
    public String getSpyFormat() {
        return getFormat(Type.SPY);
    }

    public Optional<MessagePiece> getPiece(String tag, Type type) {
        if (type == null) throw new IllegalArgumentException("Type cannot be null!");
        if (type == Type.ALL) throw new IllegalArgumentException("Invalid type! " + type);
        return super.getPiece(type.id, tag);
    }

    @Nonnull
    public MessagePieceMap getPieces(Type type) {
        if (type == null) throw new IllegalArgumentException("Type cannot be null!");
        if (type == Type.ALL) throw new IllegalArgumentException("Invalid type! " + type);
        return super.getPieces(type.id);
    }

    public Optional<Component> getTagComponent(String tag, Type type) {
        return getPiece(tag, type).map(MessagePiece::component);
    }

    public Optional<TextComponent> getTag(String tag, Type type) {
        return getPiece(tag, type).map(piece -> Component.to(piece.component(), TextComponent.class));
    }

    @Nonnull
    public TextComponent getTagValue(String tag, Type type) {
        Component component = getTagComponent(tag, type).orElse(nChatAPI.getApi().internal().emptyReadOnlyComponent());
        return Component.to(component, TextComponent.class);
    }

    public void setTag(String tag, Component component, Type type) {
        if (type == null) throw new IllegalArgumentException("Type cannot be null!");
        if (component == null) {
            throw new IllegalArgumentException("Component cannot be null! Tag: {" + tag + '}');
        }
        Consumer<MessagePiece> consumer = piece -> piece.editComponent(component.clone());
        if (type == Type.ALL) {
            getPiece(tag, Type.SENDER).ifPresent(consumer);
            getPiece(tag, Type.TARGET).ifPresent(consumer);
            getPiece(tag, Type.SPY).ifPresent(consumer);
        } else {
            getPiece(tag, type).ifPresent(consumer);
        }
    }

    public PrivateMessageEvent setTag(String tag, TextComponent component, Type type) {
        setTag(tag, Component.from(component), type);
        return this;
    }

    public PrivateMessageEvent setTag(String tag, String content, Type type) {
        if (type == null) throw new IllegalArgumentException("Type cannot be null!");
        if (content == null) {
            throw new IllegalArgumentException("Content cannot be null! Tag: {" + tag + '}');
        }
        Consumer<MessagePiece> consumer = piece -> piece.editText(content);
        if (type == Type.ALL) {
            getPiece(tag, Type.SENDER).ifPresent(consumer);
            getPiece(tag, Type.TARGET).ifPresent(consumer);
            getPiece(tag, Type.SPY).ifPresent(consumer);
        } else {
            getPiece(tag, type).ifPresent(consumer);
        }
        return this;
    }

    @Nonnull
    public String getFormat(Type type) {
        if (type == null) throw new IllegalArgumentException("Type cannot be null!");
        if (type == Type.ALL) throw new IllegalArgumentException("Invalid type! " + type);
        return getFormat(type.id);
    }

    public void setFormat(String format, Type type) {
        if (type == null) throw new IllegalArgumentException("Type cannot be null!");
        if (type == Type.ALL) {
            setFormat(0, format);
            setFormat(1, format);
            setFormat(2, format);
        } else {
            setFormat(type.id, format);
        }
    }

    public enum Type {
        SENDER(0), TARGET(1), SPY(2), ALL(3);

        public final int id;

        @Generated
        Type(final int id) {
            this.id = id;
        }
    }

    @Override
    public String toString() {
        return "PrivateMessageEvent{" +
                "sender=" + sender +
                ", target=" + target +
                ", senderChannel=" + senderChannel +
                ", targetChannel=" + targetChannel +
                ", spoofSend=" + spoofSend +
                '}';
    }
}
