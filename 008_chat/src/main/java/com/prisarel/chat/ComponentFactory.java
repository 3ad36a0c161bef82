/*
 * Chooses a chat-component backend at run time and routes creation, conversion and sending through
 * it: Adventure when adventureAvailable() holds, otherwise Bungee when bungeeAvailable() holds,
 * otherwise plain strings. Each static method checks Adventure before Bungee, so Adventure wins
 * when both are on. Availability is re-read on every call from the static ServerFeatures flags and
 * ChatSettings.instance, so a settings change alters later choices. Objects made by text() or
 * empty() can be unwrapped with toNative() and passed to the send methods.
 */
package com.prisarel.chat;

import net.kyori.adventure.text.Component;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.entity.Player;

public interface ComponentFactory {

    /**
     * Returns a label for the active backend, using the same Adventure, Bungee, plain order as
     * empty() and text().
     */
    static String getName() {
        if (adventureAvailable()) {
            return AltEncodedFirstEntry.decode("\u0186\u018a\u019d\u018d\u0197\u019e\u01a0\u019e\u0192", (byte) 83, 66);
        } else if (bungeeAvailable()) {
            return ChannelFormatRules.decode("\u051b\u0513\u04e5\u04de\u0515\u051b\u0515\u0529", (byte) 83, 68);
        }
        return CustomizationConfig.decode("\u0583\u0575\u0589\u0586\u0540\u0583\u0583\u0582\u0590", (byte) 83, 69);
    }

    /**
     * An empty array returns before anything is sent, which also keeps type from staying null
     * below. A null element throws NullPointerException on getClass().
     */
    static void sendComponents(Player player, Object[] components, boolean isModded) {
        if (components.length == 0) {
            return;
        }

        // every component must be of the same class as the first one
        Class<?> type = null;
        for (Object component : components) {
            if (type == null) {
                type = component.getClass();
            }
            // Compares exact classes, so two different Component implementations in one array are
            // rejected even though both are Components. For example, an array holding a Component
            // and then a String throws at the second element.
            if (component.getClass() != type) {
                throw new IllegalArgumentException(AltEncodedFirstEntry.decode("\u0420\u044c\u044d\u0402\u0446\u0453\u0452\u0456\u0456\u0456\u044e\u0458\u045f\u045f\u040d\u045c\u0454\u0455\u0455\u0412\u0467\u0463\u0415\u0458\u045c\u0418\u046d\u0462\u0460\u041c\u0470\u045f\u046c\u0465\u0421\u0476\u047c\u0474\u046a\u0427\u0427", (byte) 14, 68) + component.getClass() + AltEncodedFirstEntry.decode("\u04ea\u04ec\u0509\u04ed", (byte) 14, 70) + type);
            }
        }

        // The whole array is dispatched by the first element's class. A Component array with
        // Adventure turned off falls to the final else and throws unless another branch matches.
        if (adventureAvailable() && Component.class.isAssignableFrom(type)) {
            ChatComponent.sendComponents(player, components, isModded);
        } else if (bungeeAvailable() && BaseComponent.class.isAssignableFrom(type)) {
            BungeeComponent.sendComponents(player, components, isModded);
        } else if (String.class.isAssignableFrom(type)) {
            StringBuilder sb = new StringBuilder();
            // In modded mode, the joined text is wrapped with one piece of text before it and one
            // after it, and sent as a single message.
            if (isModded) {
                sb.append(CharDecoder.decode("\u03e9", (byte) 14, 68));
            }
            for (Object component : components) {
                sb.append(component);
            }
            if (isModded) {
                sb.append(CustomizationConfig.decrypt("\u03e9", (byte) 14, 67));
            }
            player.sendMessage(sb.toString());
        } else {
            throw new IllegalArgumentException(AltEncodedFirstEntry.decode("\u0422\u044f\u044e\u0452\u0452\u0452\u044a\u0454\u045b\u0408\u0457\u0459\u045f\u040c\u0460\u0463\u045f\u0460\u0460\u0464\u0467\u0459\u0459\u0417\u0417", (byte) 14, 68) + type.getCanonicalName());
        }
    }

    /**
     * Unwraps a wrapper into the object the send methods accept. A ChatComponent is only unwrapped
     * while Adventure is available, so one built earlier throws here if Adventure has since been
     * disabled.
     */
    static Object toNative(com.prisarel.chat.api.util.Component component) {
        if (adventureAvailable() && component instanceof ChatComponent) {
            return ((ChatComponent) component).getComponent();
        } else if (bungeeAvailable() && component instanceof BungeeComponent) {
            return ((BungeeComponent) component).component();
        } else if (component instanceof PlainComponent) {
            return ((PlainComponent) component).getText();
        }
        throw new IllegalArgumentException(BadWordFilterService.decode("\u01b2\u01df\u01de\u01e2\u01e2\u01e2\u01da\u01e4\u01eb\u0198\u01e7\u01e9\u01ef\u019c\u01f0\u01f3\u01ef\u01f0\u01f0\u01f4\u01f7\u01e9\u01e9\u01a7\u01a7", (byte) 120, 65) + component.getClass().getCanonicalName());
    }

    static boolean bungeeAvailable() {
        return ServerFeatures.serviceAvailable;
    }

    static boolean adventureAvailable() {
        // Adventure needs the server flag and must not be switched off in ChatSettings.
        return ServerFeatures.playerMatch && !ChatSettings.instance.disablesAdventure();
    }

    static com.prisarel.chat.api.util.Component empty() {
        if (adventureAvailable()) {
            return ChatComponent.EMPTY;
        } else if (bungeeAvailable()) {
            return BungeeComponent.EMPTY;
        }
        return PlainComponent.INSTANCE;
    }

    /**
     * Returns a fresh editable wrapper for the active backend.
     */
    static EditableComponent text(String message) {
        if (adventureAvailable()) {
            return new ChatComponent(message);
        } else if (bungeeAvailable()) {
            return new BungeeComponent(message);
        }
        return new PlainComponent(message);
    }

    /**
     * The single-object form of sendComponents, with the same backend checks. Modded wrapping is
     * not applied here.
     */
    static void sendComponent(Player player, Object component) {
        if (adventureAvailable() && component instanceof Component) {
            ChatComponent.sendComponent(player, component);
        } else if (bungeeAvailable() && component instanceof BaseComponent) {
            BungeeComponent.sendComponent(player, component);
        } else if (component instanceof String) {
            player.sendMessage((String) component);
        } else {
            throw new IllegalArgumentException(CustomizationConfig.decipher("\u0142\u016f\u016e\u0172\u0172\u0172\u016a\u0174\u017b\u0128\u0177\u0179\u017f\u012c\u0180\u0183\u017f\u0180\u0180\u0184\u0187\u0179\u0179\u0137\u0137", (byte) 64, 66) + component.getClass().getCanonicalName());
        }
    }
}
