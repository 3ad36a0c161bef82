/*
 * Picks one of three chat component types in a fixed priority: the Adventure wrapper, then the
 * Bungee wrapper, then plain-text TextComponent2. Each decision is made from feature flags held as
 * static fields of ChatStringTable, plus a per-channel Adventure switch on
 * ChannelManager2.channel. Creating, unwrapping and sending components, the default instance and
 * the reported name all test the flags in the same order. They therefore agree with one another
 * while the flags stay unchanged. Sending accepts either native objects or plain strings and
 * routes them to the matching wrapper's send method, falling back to Player.sendMessage for text.
 */
package com.prisarel.chat;

import net.kyori.adventure.text.Component;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.entity.Player;

public interface ComponentFactory {

    /**
     * Uses the same priority as createComponent(String), so passing this class to
     * createComponent(String, Class) yields the same type.
     */
    static Class<? extends ChatComponent> getComponentClass() {
        if (isAdventureSupported()) {
            return AdventureComponentWrapper.class;
        } else if (isBungeeSupported()) {
            return BungeeComponentWrapper.class;
        } else {
            return TextComponent2.class;
        }
    }

    static com.prisarel.chat.api.util.Component getDefaultComponent() {
        if (isAdventureSupported()) {
            return AdventureComponentWrapper.instance;
        } else if (isBungeeSupported()) {
            return BungeeComponentWrapper.instance;
        } else {
            return TextComponent2.EMPTY;
        }
    }

    static ChatComponent createComponent(String messageOrJson) {
        if (isAdventureSupported()) {
            return new AdventureComponentWrapper(messageOrJson);
        } else if (isBungeeSupported()) {
            return new BungeeComponentWrapper(messageOrJson);
        } else {
            return new TextComponent2(messageOrJson);
        }
    }

    /**
     * Matches by exact class identity, not instanceof, so a subclass of any of the three types
     * falls through to the IllegalArgumentException, which ends with the class's canonical name.
     */
    static ChatComponent createComponent(String messageOrJson,
                                         Class<? extends ChatComponent> chatComponentClass) {
        if (chatComponentClass == AdventureComponentWrapper.class) {
            return new AdventureComponentWrapper(messageOrJson);
        } else if (chatComponentClass == BungeeComponentWrapper.class) {
            return new BungeeComponentWrapper(messageOrJson);
        } else if (chatComponentClass == TextComponent2.class) {
            return new TextComponent2(messageOrJson);
        } else {
            throw new IllegalArgumentException(StringDecoderD.decipher("\u00ee\u011b\u011a\u011e\u011e\u011e\u0116\u0120\u0127\u00d4\u0123\u0125\u012b\u00d8\u012c\u012f\u012b\u012c\u012c\u0130\u0133\u0125\u0125\u00e3\u00e3", (byte) 22, 66) + chatComponentClass.getCanonicalName());
        }
    }

    /**
     * Returns the native object: the Adventure component, the Bungee component or the plain text.
     * Each wrapper branch also needs its flag, so an Adventure wrapper passed while Adventure is
     * off reaches the exception.
     */
    static Object unwrap(com.prisarel.chat.api.util.Component component) {
        if (isAdventureSupported() && component instanceof AdventureComponentWrapper) {
            // noinspection ConstantConditions
            return ((AdventureComponentWrapper) component).getComponent();
        } else if (isBungeeSupported() && component instanceof BungeeComponentWrapper) {
            return ((BungeeComponentWrapper) component).component();
        } else if (component instanceof TextComponent2) {
            return ((TextComponent2) component).getText();
        } else {
            throw new IllegalArgumentException(StringDecoderF.decipher("\u00e8\u0115\u0114\u0118\u0118\u0118\u0110\u011a\u0121\u00ce\u011d\u011f\u0125\u00d2\u0126\u0129\u0125\u0126\u0126\u012a\u012d\u011f\u011f\u00dd\u00dd", (byte) 19, 66) + component.getClass().getCanonicalName());
        }
    }

    // All components must share one class; plain strings are joined and sent as a single message.
    static void sendComponents(Player player, Object[] components, boolean wrap) {
        // An empty array returns here, before any class check, and nothing is sent.
        if (components.length == 0) {
            return;
        }
        // The class is taken from the first element, and every later element must have exactly
        // that runtime class. Two Strings pass; a String followed by a component throws.
        Class<?> componentClass = null;
        for (Object component : components) {
            if (componentClass == null) {
                componentClass = component.getClass();
            }
            if (component.getClass() != componentClass) {
                throw new IllegalArgumentException(GlyphDecoder.decode("\u0474\u04a0\u04a1\u0456\u049a\u04a7\u04a6\u04aa\u04aa\u04aa\u04a2\u04ac\u04b3\u04b3\u0461\u04b0\u04a8\u04a9\u04a9\u0466\u04bb\u04b7\u0469\u04ac\u04b0\u046c\u04c1\u04b6\u04b4\u0470\u04c4\u04b3\u04c0\u04b9\u0475\u04ca\u04d0\u04c8\u04be\u047b\u047b", (byte) 42, 68) + component.getClass()
                        + SymbolDecoder.decode("\u0453\u0455\u0472\u0456", (byte) 42, 68) + componentClass);
            }
        }
        // Checked with isAssignableFrom because componentClass is a concrete implementation class,
        // not the Component interface itself.
        if (isAdventureSupported() && Component.class.isAssignableFrom(componentClass)) {
            AdventureComponentWrapper.sendComponents(player, components, wrap);
        } else if (isBungeeSupported() && BaseComponent.class.isAssignableFrom(componentClass)) {
            BungeeComponentWrapper.sendComponents(player, components, wrap);
        } else {
            // The fallback takes only Strings, so Adventure or Bungee objects passed while their
            // flag is off are rejected here.
            if (!String.class.isAssignableFrom(componentClass)) {
                throw new IllegalArgumentException(StringDecoder2.deobfuscate("\u0476\u04a3\u04a2\u04a6\u04a6\u04a6\u049e\u04a8\u04af\u045c\u04ab\u04ad\u04b3\u0460\u04b4\u04b7\u04b3\u04b4\u04b4\u04b8\u04bb\u04ad\u04ad\u046b\u046b", (byte) 42, 67) + componentClass.getCanonicalName());
            }
            StringBuilder builder = new StringBuilder();
            // With wrap set, the same encoded text is added before and after the joined strings.
            if (wrap) {
                builder.append(CharShiftDecoder.unmask("\u04f0", (byte) 42, 69));
            }
            for (Object component : components) {
                builder.append(component);
            }
            if (wrap) {
                builder.append(OffsetDecoder.unmask("\u04f0", (byte) 42, 69));
            }
            // Without wrap, {"a", "b"} arrives as the single line "ab".
            player.sendMessage(builder.toString());
        }
    }

    /**
     * Single-object form of sendComponents, dispatching with instanceof rather than a shared-class
     * check.
     */
    static void sendComponent(Player player, Object component) {
        if (isAdventureSupported() && component instanceof Component) {
            AdventureComponentWrapper.sendComponent(player, component);
        } else if (isBungeeSupported() && component instanceof BaseComponent) {
            BungeeComponentWrapper.sendComponent(player, component);
        } else {
            if (!(component instanceof String)) {
                throw new IllegalArgumentException(KeyedDecoder.unmask("\u0534\u0561\u0560\u0564\u0564\u0564\u055c\u0566\u056d\u051a\u0569\u056b\u0571\u051e\u0572\u0575\u0571\u0572\u0572\u0576\u0579\u056b\u056b\u0529\u0529", (byte) 53, 69) + component.getClass().getCanonicalName());
            }
            player.sendMessage((String) component);
        }
    }

    static boolean isAdventureSupported() {
        // Reads ChannelManager2.channel on every call, so that field must be set before any
        // component is created, unwrapped or sent.
        return ChatStringTable.playerSupported && ChatStringTable.itemStackSupported && !ChannelManager2.channel.isAdventureDisabled();
    }

    static boolean isBungeeSupported() {
        return ChatStringTable.targetSupported;
    }

    /**
     * This and the next two accessors return ChatStringTable flags directly and play no part in
     * the selection made by this interface.
     */
    static boolean isSpigotPresent() {
        return ChatStringTable.hasTargetMethod;
    }

    static boolean isComponentApiPresent() {
        return ChatStringTable.decodedFlagSupported;
    }

    static boolean isLegacyChatEnabled() {
        return ChatStringTable.inventorySupported;
    }

    /**
     * Reports the active choice using the same priority order as the other selectors.
     */
    static String getName() {
        if (isAdventureSupported()) {
            return StringDecoder1.unmask("\u0559\u055d\u0570\u0560\u056a\u0571\u0573\u0571\u0565", (byte) 60, 69);
        } else if (isBungeeSupported()) {
            return DescriptorDecoder.decode("\u04d6\u04ce\u04a0\u0499\u04d0\u04d6\u04d0\u04e4", (byte) 60, 68);
        } else {
            return StringDecoder9.deobfuscate("\u04dd\u04cf\u04e3\u04e0\u049a\u04dd\u04dd\u04dc\u04ea", (byte) 60, 67);
        }
    }
}
