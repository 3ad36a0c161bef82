/*
 * Picks one of three chat backends (Adventure, BungeeCord or plain strings) and sends creation,
 * unwrapping, default lookup and sending to it. Every method re-evaluates the choice through
 * isAdventureAvailable and isBungee, in the same order: Adventure first, then Bungee, then plain
 * strings. unwrap turns a wrapper into the native object that sendComponent and sendComponents
 * accept. An object belonging to a backend that is not active at the time of the call is rejected
 * with IllegalArgumentException.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.util.Component;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.entity.Player;

public interface ComponentFactory {

    /**
     * Adventure is tried first, so when both Adventure and Bungee are available the Adventure
     * wrapper is returned. The plain ChatComponent is built only when neither is.
     */
    static EditableChatComponent fromString(String string) {
        if (isAdventureAvailable()) {
            return new AdventureChatComponent(string);
        } else if (isBungee()) {
            return new BungeeChatComponent(string);
        } else {
            return new ChatComponent(string);
        }
    }

    /**
     * Each wrapper branch needs both the backend check and the matching instance, so a
     * BungeeChatComponent passed while isBungee is false falls through and throws. A ChatComponent
     * unwraps to its content whatever the flags are. A null component matches no instanceof test
     * and fails in the else branch on getClass with NullPointerException.
     */
    static Object unwrap(Component component) {
        if (isAdventureAvailable() && component instanceof AdventureChatComponent) {
            return ((AdventureChatComponent) component).getComponent();
        } else if (isBungee() && component instanceof BungeeChatComponent) {
            return ((BungeeChatComponent) component).component();
        } else if (component instanceof ChatComponent) {
            return ((ChatComponent) component).getContent();
        } else {
            throw new IllegalArgumentException(PlatformStrings.decrypt("\u0566\u0593\u0592\u0596\u0596\u0596\u058e\u0598\u059f\u054c\u059b\u059d\u05a3\u0550\u05a4\u05a7\u05a3\u05a4\u05a4\u05a8\u05ab\u059d\u059d\u055b\u055b", (byte) 103, 69) + component.getClass().getCanonicalName());
        }
    }

    /**
     * Dispatches on the runtime type of an already native object, such as one returned by unwrap.
     * A String needs no backend and goes straight to Player.sendMessage.
     */
    static void sendComponent(Player player, Object component) {
        if (isAdventureAvailable() && component instanceof net.kyori.adventure.text.Component) {
            AdventureChatComponent.sendComponent(player, component);
        } else if (isBungee() && component instanceof BaseComponent) {
            BungeeChatComponent.sendComponent(player, component);
        } else if (component instanceof String) {
            player.sendMessage((String) component);
        } else {
            throw new IllegalArgumentException(ComponentMessages.decrypt("\u0569\u0596\u0595\u0599\u0599\u0599\u0591\u059b\u05a2\u054f\u059e\u05a0\u05a6\u0553\u05a7\u05aa\u05a6\u05a7\u05a7\u05ab\u05ae\u05a0\u05a0\u055e\u055e", (byte) 123, 68) + component.getClass().getCanonicalName());
        }
    }

    /**
     * Returns a backend label chosen in the same Adventure, Bungee, fallback order as fromString.
     */
    static String getName() {
        if (isAdventureAvailable()) {
            return PlatformStrings.unmask("\u0160\u0164\u0177\u0167\u0171\u0178\u017a\u0178\u016c", (byte) 64, 65);
        } else if (isBungee()) {
            return ChatStrings.decrypt("\u0569\u0561\u0533\u052c\u0563\u0569\u0563\u0577", (byte) 64, 69);
        } else {
            return AnsiDecoder.unmask("\u0173\u0165\u0179\u0176\u0130\u0173\u0173\u0172\u0180", (byte) 64, 65);
        }
    }

    /**
     * An empty array sends nothing. Otherwise every element must have exactly the class of the
     * first element, not just a shared supertype, so two different concrete component classes are
     * rejected. A null element fails on getClass.
     */
    static void sendComponents(Player player, Object[] components, boolean raw) {
        if (components.length == 0) {
            return;
        }
        Class<?> type = null;
        for (Object component : components) {
            if (type == null) {
                type = component.getClass();
            }
            if (component.getClass() != type) {
                throw new IllegalArgumentException(MixedTypeMessages.decrypt("\u0184\u01b0\u01b1\u0166\u01aa\u01b7\u01b6\u01ba\u01ba\u01ba\u01b2\u01bc\u01c3\u01c3\u0171\u01c0\u01b8\u01b9\u01b9\u0176\u01cb\u01c7\u0179\u01bc\u01c0\u017c\u01d1\u01c6\u01c4\u0180\u01d4\u01c3\u01d0\u01c9\u0185\u01da\u01e0\u01d8\u01ce\u018b\u018b", (byte) 98, 65) + component.getClass() + SeparatorStrings.decrypt("\u053e\u0540\u055d\u0541", (byte) 98, 69) + type);
            }
        }
        // isAssignableFrom is needed because type holds the concrete class of the elements, which
        // is an implementation class rather than the interface itself.
        if (isAdventureAvailable() && net.kyori.adventure.text.Component.class.isAssignableFrom(type)) {
            AdventureChatComponent.sendComponents(player, components, raw);
        } else if (isBungee() && BaseComponent.class.isAssignableFrom(type)) {
            BungeeChatComponent.sendComponents(player, components, raw);
        } else if (String.class.isAssignableFrom(type)) {
            // Strings are joined with no separator, so {"a", "b"} is sent as one message, "ab".
            // When raw is set, a fixed marker is added before and after the joined text.
            StringBuilder stringBuilder = new StringBuilder();
            if (raw) {
                stringBuilder.append(ConfigStrings.unmask("\u014d", (byte) 98, 65));
            }
            for (Object component : components) {
                stringBuilder.append(component);
            }
            if (raw) {
                stringBuilder.append(QuoteStrings.decrypt("\u014d", (byte) 98, 65));
            }
            player.sendMessage(stringBuilder.toString());
        } else {
            throw new IllegalArgumentException(HoverStringDecryptor.decrypt("\u0186\u01b3\u01b2\u01b6\u01b6\u01b6\u01ae\u01b8\u01bf\u016c\u01bb\u01bd\u01c3\u0170\u01c4\u01c7\u01c3\u01c4\u01c4\u01c8\u01cb\u01bd\u01bd\u017b\u017b", (byte) 98, 65) + type.getCanonicalName());
        }
    }

    static boolean isBungee() {
        return ObfuscatedStrings.hasBukkitExtra;
    }

    /**
     * Each backend has one shared default instance, returned in the same order of preference as
     * fromString.
     */
    static Component getDefault() {
        if (isAdventureAvailable()) {
            return AdventureChatComponent.defaultInstance;
        } else if (isBungee()) {
            return BungeeChatComponent.EMPTY;
        } else {
            return ChatComponent.INSTANCE;
        }
    }

    /**
     * Both conditions are read on every call, so a change to ChannelManager.current's setting
     * switches the backend for later calls. ChannelManager.current is only consulted when the
     * platform flag is set.
     */
    static boolean isAdventureAvailable() {
        return ObfuscatedStrings.playerFlag && !ChannelManager.current.isAdventureDisabled();
    }
}
