package com.prisarel.chat;
import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;
import org.bukkit.entity.Player;

public class ChatBuilderImpl implements ChatComponent2, Cloneable {

    private static final TextComponent separator;

    private static int openUrlMessageId;
    private static long openUrlMessageKey;

    private static int nullComponentIdA;
    private static int nullComponentIdB;
    private static long nullComponentKey;

    private static int wrongTypeId;
    private static long wrongTypeKeyA;
    private static long wrongTypeKeyB;

    private static int notBaseIdA;
    private static int notBaseIdB;
    private static long notBaseKey;

    private static int nullActionId;
    private static long nullActionKeyA;
    private static long nullActionKeyB;

    private static int nullValueId;
    private static long nullValueKeyA;
    private static long nullValueKeyB;

    private static int firstIndex;
    private static int sendArraySize;
    private static int childArraySize;
    private static int extraKey;
    /**
     * Integer.reverse moves the sign bit of MIN_VALUE to bit 0, giving 1, so new builders start
     * with hasExtras true.
     */
    private static int enabledFlag = Integer.reverse(Integer.MIN_VALUE);

    private BaseComponent component;
    private List<ChatBuilderImpl> childList;

    private boolean hasExtras;

    public ChatBuilderImpl(String text) {
        editText(text);
        hasExtras = enabledFlag != 0;
    }

    @Override
    public ChatComponent2 append(ChatComponent2 component) {
        if (component == null) {
            throw new IllegalArgumentException(nullComponentMessage(nullComponentIdA & nullComponentIdB, nullComponentKey));
        }

        if (!(component instanceof ChatBuilderImpl)) {
            // getCanonicalName returns null for anonymous and local classes, so the message can
            // end in "null".
            throw new IllegalArgumentException(wrongComponentTypeMessage(wrongTypeId, wrongTypeKeyA ^ wrongTypeKeyB) + component.getClass().getCanonicalName());
        }

        ChatBuilderImpl builder = (ChatBuilderImpl) component;
        // The child's component goes into this component's extras and the builder into childList,
        // so the rendered order and children() stay in step.
        this.component.addExtra(builder.component);
        this.childList.add(builder);

        return this;
    }

    @Override
    public ChatBuilderImpl editOpenUrl(String url) {
        if (url == null) {
            throw new IllegalArgumentException(nullUrlMessage(openUrlMessageId, openUrlMessageKey));
        }

        return this.editClickEvent(ClickEvent.Action.OPEN_URL, CommandUtils.replaceSymbolsB(url));
    }

    public ChatBuilderImpl editClickEvent(net.md_5.bungee.api.chat.ClickEvent.Action action, String value) {
        if (action == null) {
            throw new IllegalArgumentException(nullActionMessage(nullActionId, nullActionKeyA ^ nullActionKeyB));
        }

        if (value == null) {
            throw new IllegalArgumentException(nullValueMessage(nullValueId, nullValueKeyA ^ nullValueKeyB));
        }

        this.component.setClickEvent(new net.md_5.bungee.api.chat.ClickEvent(action, value));
        return this;
    }

    @Override
    public BaseComponent component() {
        return this.component;
    }

    @Override
    public List<ChatComponent2> children() {
        // toArray allocates a right-sized array when the one given is shorter, so every child is
        // returned.
        return ListCopies.wrapList(this.childList.toArray(new ChatComponent2[childArraySize]));
    }

    @Override
    public Object clone() {
        return this.copy();
    }

    public static void sendComponents(Player player, Object[] components, boolean separator) {
        List<BaseComponent> componentList = new ArrayList<>();

        // With separator set, the same separator component frames the message at both ends.
        if (separator) {
            componentList.add(ChatBuilderImpl.separator);
        }

        int length = components.length;
        // Elements before firstIndex are skipped.
        for (int index = firstIndex; index < length; index++) {
            Object component = components[index];
            // The first element that is not a BaseComponent aborts the send before anything
            // reaches the player.
            if (!(component instanceof BaseComponent)) {
                throw new IllegalArgumentException(notBaseComponentMessage(notBaseIdA & notBaseIdB, notBaseKey) + component.getClass().getCanonicalName());
            }
            componentList.add((BaseComponent) component);
        }

        if (separator) {
            componentList.add(ChatBuilderImpl.separator);
        }

        // Everything goes out as one message, not one message per component.
        player.spigot().sendMessage(componentList.toArray(new BaseComponent[sendArraySize]));
    }

}
