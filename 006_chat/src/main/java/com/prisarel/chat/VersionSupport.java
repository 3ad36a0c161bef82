/*
 * Picks a chat-message backend at run time and sends messages through it. It prefers Adventure
 * components when a flag on another class is set and a registry toggle is not enabled, then
 * BungeeCord components when another flag is set, and otherwise falls back to plain strings. Every
 * method checks the three cases in that same order, so creation (newComponent, defaultComponent),
 * conversion (toNative) and sending all agree on which backend is live.
 */
package com.prisarel.chat;

import net.kyori.adventure.text.Component;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.entity.Player;

public interface VersionSupport {

    static boolean isAdventureAvailable() {
        // Adventure needs both its flag and the disableAdventure toggle to be off, so that toggle
        // forces a fall back to Bungee or plain text.
        return ObfuscatedStrings.playerAssignable && !ChannelRegistry.disableAdventure.isEnabled();
    }

    static boolean isBungeeAvailable() {
        return ObfuscatedStrings.markerPresent;
    }

    static void sendComponent(Player player, Object object) {
        // The object must match the active backend; a Component passed while Adventure is off
        // falls through to the later branches and can end up in the exception.
        if (isAdventureAvailable() && object instanceof Component) {
            ChatMessage.sendComponent(player, object);
        } else if (isBungeeAvailable() && object instanceof BaseComponent) {
            ChatMessage2.sendComponent(player, object);
        } else if (object instanceof String) {
            player.sendMessage((String) object);
        } else {
            // The exception text is a decoded prefix followed by the object's canonical class
            // name.
            throw new IllegalArgumentException(StringDecoderM.decode("\u0563\u0590\u058f\u0593\u0593\u0593\u058b\u0595\u059c\u0549\u0598\u059a\u05a0\u054d\u05a1\u05a4\u05a0\u05a1\u05a1\u05a5\u05a8\u059a\u059a\u0558\u0558",
                    (byte) 100, 69) + object.getClass().getCanonicalName());
        }
    }

    /**
     * Unwraps an API component into the object its backend sends, checking the same backend order
     * as sendComponent.
     */
    static Object toNative(com.prisarel.chat.api.util.Component component) {
        if (isAdventureAvailable() && component instanceof ChatMessage) {
            return ((ChatMessage) component).getComponent();
        } else if (isBungeeAvailable() && component instanceof ChatMessage2) {
            return ((ChatMessage2) component).component();
        } else if (component instanceof TextComponent2) {
            return ((TextComponent2) component).getContent();
        } else {
            throw new IllegalArgumentException(PackedStringDecoder.decode("\u0539\u0566\u0565\u0569\u0569\u0569\u0561\u056b\u0572\u051f\u056e\u0570\u0576\u0523\u0577\u057a\u0576\u0577\u0577\u057b\u057e\u0570\u0570\u052e\u052e",
                    (byte) 107, 67) + component.getClass().getCanonicalName());
        }
    }

    /**
     * Returns one of three fixed labels, one per backend, chosen with the same priority as the
     * other methods.
     */
    static String getName() {
        if (isAdventureAvailable()) {
            return SuffixDecoder.decode("\u00fc\u0100\u0113\u0103\u010d\u0114\u0116\u0114\u0108",
                    (byte) 14, 66);
        } else if (isBungeeAvailable()) {
            return MethodDescriptorDecoder.decode("\u044c\u0444\u0416\u040f\u0446\u044c\u0446\u045a",
                    (byte) 14, 67);
        } else {
            return ErrorMessageDecoderOne.decode("\u0453\u0445\u0459\u0456\u0410\u0453\u0453\u0452\u0460",
                    (byte) 14, 68);
        }
    }

    static ComponentEditor newComponent(String message) {
        if (isAdventureAvailable()) {
            return new ChatMessage(message);
        } else if (isBungeeAvailable()) {
            return new ChatMessage2(message);
        }
        return new TextComponent2(message);
    }

    static com.prisarel.chat.api.util.Component defaultComponent() {
        if (isAdventureAvailable()) {
            return ChatMessage.INSTANCE;
        } else if (isBungeeAvailable()) {
            return ChatMessage2.placeholder;
        }
        return TextComponent2.DEFAULT;
    }

    static void sendComponents(Player player, Object[] messages, boolean leftBracket) {
        if (messages.length == 0) {
            return;
        }

        Class clazz = null;
        // The first element's class sets the type, and getClass() equality means even a subclass
        // of that type is rejected with an exception naming both classes.
        for (Object message : messages) {
            if (clazz == null) {
                clazz = message.getClass();
            }
            if (message.getClass() != clazz) {
                throw new IllegalArgumentException(StringCipherB.decode("\u0104\u0130\u0131\u00e6\u012a\u0137\u0136\u013a\u013a\u013a\u0132\u013c\u0143\u0143\u00f1\u0140\u0138\u0139\u0139\u00f6\u014b\u0147\u00f9\u013c\u0140\u00fc\u0151\u0146\u0144\u0100\u0154\u0143\u0150\u0149\u0105\u015a\u0160\u0158\u014e\u010b\u010b",
                        (byte) 34, 65) + message.getClass() + DesStringDecoder.decode("\u00e3\u00e5\u0102\u00e6",
                        (byte) 34, 66) + clazz);
            }
        }

        if (isAdventureAvailable() && Component.class.isAssignableFrom(clazz)) {
            ChatMessage.sendComponents(player, messages, leftBracket);
        } else if (isBungeeAvailable() && BaseComponent.class.isAssignableFrom(clazz)) {
            ChatMessage2.sendComponents(player, messages, leftBracket);
        } else if (String.class.isAssignableFrom(clazz)) {
            // Plain strings are joined without separators and sent as one message; for example
            // {"a", "b"} with leftBracket false sends "ab".
            StringBuilder builder = new StringBuilder();
            // When leftBracket is true, a one-character prefix and suffix wrap the joined text.
            if (leftBracket) {
                builder.append(StringDecoderSix.decode("\u00cd", (byte) 34, 66));
            }

            for (Object message : messages) {
                builder.append(message);
            }

            if (leftBracket) {
                builder.append(StringDecryptorZ.decode("\u0425", (byte) 34, 68));
            }

            player.sendMessage(builder.toString());
        } else {
            throw new IllegalArgumentException(StringDecoderG.decode("\u0106\u0133\u0132\u0136\u0136\u0136\u012e\u0138\u013f\u00ec\u013b\u013d\u0143\u00f0\u0144\u0147\u0143\u0144\u0144\u0148\u014b\u013d\u013d\u00fb\u00fb",
                    (byte) 34, 66) + clazz.getCanonicalName());
        }
    }
}
