package com.prisarel.chat.api.events;

import com.prisarel.chat.api.util.map.MessagePieceMap;
import com.prisarel.chat.api.events.internal.MultiFragmentableMessageEvent;
import com.prisarel.chat.api.events.internal.SpoofableEvent;
import com.prisarel.chat.api.nChatAPI;
import com.prisarel.chat.api.util.Component;
import com.prisarel.chat.api.util.MessagePiece;
import com.prisarel.chat.channel.PrivateChannel;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import lombok.Generated;
import lombok.Getter;

import net.md_5.bungee.api.chat.TextComponent;

public class ProxyPrivateMessageEvent extends MultiFragmentableMessageEvent<ProxyPrivateMessageEvent> implements SpoofableEvent {

    // sender -> preparing message
    public static final int STAGE_SENDER_PREPARING_MESSAGE = 0;
    public static final int STAGE_SENDER_TO_TARGET = 1;
    // target -> preparing message
    public static final int STAGE_TARGET_PREPARING_MESSAGE = 2;
    public static final int STAGE_TARGET_TO_SENDER = 3;

    public static final int ERR_PLAYER_IS_OFFLINE = 0;
    public static final int ERR_TELL_DISABLED = 1;
    public static final int ERR_TELL_IGNORED = 2;
    public static final int ERR_NOT_AUTHENTICATED = 3;

    @Getter
    @Nonnull
    private final UUID senderId, targetId;
    @Nonnull
    private final String senderName, targetName;
    @Nonnull
    private final PrivateChannel privateChannel;
    @Getter
    @Nullable
    private final String serverName;
    @Getter
    private final int stage;
    @Getter
    private boolean spoofSend;

    public ProxyPrivateMessageEvent(@Nonnull PrivateChannel privateChannel, @Nonnull UUID senderId, @Nonnull UUID targetId, @Nonnull String senderName, @Nonnull String targetName, @Nonnull String message, String serverName, int stage, String... formats) {
        super(
                message,
                3,
                formats
        );
        this.senderName = senderName;
        this.targetName = targetName;
        this.senderId = senderId;
        this.targetId = targetId;
        this.privateChannel = privateChannel;
        this.serverName = serverName;
        this.stage = stage;
    }

    public static String[] getProxyTellFormats(PrivateChannel channel, int stage) {
        switch (stage) {
            case STAGE_SENDER_PREPARING_MESSAGE:
                return new String[]{"", channel.getTargetFormat(), channel.getSpyFormat()};
            case STAGE_TARGET_PREPARING_MESSAGE:
                return new String[]{channel.getSenderFormat(), "", channel.getSpyFormat()};
            default: throw new UnsupportedOperationException("Unsupported stage! " + stage);
        }
    }

    public static String[] getBungeeTellFormats(PrivateChannel channel, int stage) {
        return getProxyTellFormats(channel, stage);
    }

    @Nonnull
    public String getSender() {
        return senderName;
    }

    @Nonnull
    public String getTarget() {
        return targetName;
    }

    @Override
    public void setSpoofSend() {
        if (!spoofSend) recipients.removeIf(p -> !p.getName().equals(senderName));
        spoofSend = true;
    }

    @Nonnull
    public PrivateChannel getChannel() {
        return privateChannel;
    }

    @Nonnull
    public String getSenderFormat() throws IllegalStateException {
        checkSenderStage();
        return getFormat(Type.SENDER.id);
    }

    @Nonnull
    public String getTargetFormat() throws IllegalStateException {
        checkTargetStage();
        return getFormat(Type.TARGET.id);
    }

    @Nonnull
    public String getSpyFormat() {
        return getFormat(Type.SPY.id);
    }

    public Optional<MessagePiece> getPiece(String tag, Type type) {
        if (type == null) throw new IllegalArgumentException("Type cannot be null!");
        if (type == Type.ALL) throw new IllegalArgumentException("Invalid type! " + type);
        type.checkStage(this);
        return super.getPiece(type.id, tag);
    }

    @Nonnull
    public MessagePieceMap getPieces(Type type) {
        if (type == null) throw new IllegalArgumentException("Type cannot be null!");
        if (type == Type.ALL) throw new IllegalArgumentException("Invalid type! " + type);
        type.checkStage(this);
        return super.getPieces(type.id);
    }

    public Optional<Component> getTagComponent(String tag, Type type) {
        return getPiece(tag, type).map(MessagePiece::component);
    }

    public Optional<TextComponent> getTag(String tag, Type type) {
        if (type == null) throw new IllegalArgumentException("Type cannot be null!");
        type.checkStage(this);
        return super.getTag(type.id, tag).map(component -> Component.to(component, TextComponent.class));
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
            Type t = stage == STAGE_SENDER_PREPARING_MESSAGE || stage == STAGE_SENDER_TO_TARGET ? Type.TARGET : Type.SENDER;
            getPiece(tag, t).ifPresent(consumer);
            getPiece(tag, Type.SPY).ifPresent(consumer);
        } else {
            getPiece(tag, type).ifPresent(consumer);
        }
    }

    public void setTag(String tag, TextComponent component, Type type) {
        setTag(tag, Component.from(component), type);
    }

    public void setTag(String tag, String content, Type type) {
        if (type == null) throw new IllegalArgumentException("Type cannot be null!");
        if (content == null) {
            throw new IllegalArgumentException("Content cannot be null! Tag: {" + tag + '}');
        }
        Consumer<MessagePiece> consumer = piece -> piece.editText(content);
        if (type == Type.ALL) {
            Type t = stage == STAGE_SENDER_PREPARING_MESSAGE || stage == STAGE_SENDER_TO_TARGET ? Type.TARGET : Type.SENDER;
            getPiece(tag, t).ifPresent(consumer);
            getPiece(tag, Type.SPY).ifPresent(consumer);
        } else {
            getPiece(tag, type).ifPresent(consumer);
        }
    }

    @Nonnull
    public String getFormat(Type type) {
        if (type == null) throw new IllegalArgumentException("Type cannot be null!");
        if (type == Type.ALL) throw new IllegalArgumentException("Invalid type! " + type);
        type.checkStage(this);
        return getFormat(type.id);
    }

    public void setFormat(String format, Type type) {
        if (type == null) throw new IllegalArgumentException("Type cannot be null!");
        type.checkStage(this);
        if (type == Type.ALL) {
            Type t = stage == STAGE_SENDER_PREPARING_MESSAGE || stage == STAGE_SENDER_TO_TARGET ? Type.TARGET : Type.SENDER;
            setFormat(t.id, format);
            setFormat(Type.SPY.id, format);
        } else {
            setFormat(type.id, format);
        }
    }

    private void checkSenderStage() {
        checkMethodState(stage != STAGE_TARGET_PREPARING_MESSAGE && stage != STAGE_TARGET_TO_SENDER, "STAGE_TARGET_PREPARING_MESSAGE or STAGE_TARGET_TO_SENDER");
    }

    private void checkTargetStage() {
        checkMethodState(stage != STAGE_SENDER_PREPARING_MESSAGE && stage != STAGE_SENDER_TO_TARGET, "STAGE_SENDER_PREPARING_MESSAGE or STAGE_SENDER_TO_TARGET");
    }

    private static void checkMethodState(boolean bool, String stage) {
        if (bool) throw new IllegalStateException(String.format("You can only access this method in the %s stage.", stage));
    }

    public enum Type {
        SENDER(0), TARGET(1), SPY(2), ALL(3);

        public final int id;

        @Generated
        Type(final int id) {
            this.id = id;
        }

        void checkStage(ProxyPrivateMessageEvent event) {
            switch (this) {
                case SENDER:
                    event.checkSenderStage();
                    break;
                case TARGET:
                    event.checkTargetStage();
                    break;
            }
        }
    }

    @Override
    public String toString() {
        return "ProxyPrivateMessageEvent{" +
                "senderId=" + senderId +
                ", targetId=" + targetId +
                ", senderName='" + senderName + '\'' +
                ", targetName='" + targetName + '\'' +
                ", privateChannel=" + privateChannel +
                ", serverName='" + serverName + '\'' +
                ", stage=" + stage +
                ", spoofSend=" + spoofSend +
                '}';
    }
}
