/*
 * Bridges the chat API's Component wrappers to one of three output forms, chosen on every call by
 * useAdventure and useBungee: Adventure components, BungeeCord components or plain strings. Each
 * method tests Adventure first, then BungeeCord, then falls back to strings, so when both flags
 * are true Adventure wins. Factory methods build the wrapper for the active form, toNative unwraps
 * one, and sendComponent and sendComponents deliver the native object to a player.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.util.Component;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.entity.Player;

public interface ComponentSender {

  /**
   * A wrapper is unwrapped only while its form is enabled; otherwise it reaches the exception
   * unless it is a ChatText, and a null argument fails with NullPointerException at getClass.
   */
  static Object toNative(Component component) {
    if (useAdventure() && component instanceof ChatComponent) {
      return ((ChatComponent) component).getComponent();
    } else if (useBungee() && component instanceof ChatMessage) {
      return ((ChatMessage) component).component();
    } else if (component instanceof ChatText) {
      return ((ChatText) component).getText();
    }

    throw new IllegalArgumentException(ByteStringDecoderF.decode("", (byte) 79, 65) + component.getClass().getCanonicalName());
  }

  static Component createComponent() {
    if (useAdventure()) {
      return ChatComponent.DEFAULT;
    } else if (useBungee()) {
      return ChatMessage.EMPTY;
    } else {
      return ChatText.emptyInstance;
    }
  }

  static EditableComponent textComponent(String msg) {
    if (useAdventure()) {
      return new ChatComponent(msg);
    } else if (useBungee()) {
      return new ChatMessage(msg);
    } else {
      return new ChatText(msg);
    }
  }

  /**
   * Returns one of three encoded names, picked with the same precedence as the other methods.
   */
  static String getName() {
    if (useAdventure()) {
      return MethodTypeCodec.decodeTypeName("", (byte) 91, 66);
    } else if (useBungee()) {
      return ByteStringDecoderB.decode("", (byte) 91, 65);
    } else {
      return StringDecoderC.decode("", (byte) 91, 65);
    }
  }

  /**
   * The native object's runtime type must match the enabled form, or be a String, else the call
   * throws.
   */
  static void sendComponent(Player player, Object component) {
    if (useAdventure() && component instanceof net.kyori.adventure.text.Component) {
      ChatComponent.sendComponent(player, component);
    } else if (useBungee() && component instanceof BaseComponent) {
      ChatMessage.sendComponent(player, component);
    } else if (component instanceof String) {
      player.sendMessage((String) component);
    } else {
      throw new IllegalArgumentException(ChatStringDecoderB.decode("", (byte) 89, 65) + component.getClass().getCanonicalName());
    }
  }

  /**
   * Does nothing for an empty array. Every element must share one exact runtime class, taken from
   * the first element, so a subclass mixed with its parent is rejected, and a null element throws
   * NullPointerException.
   */
  static void sendComponents(Player player, Object[] components, boolean header) {
    if (components.length == 0) {
      return;
    }

    Class<?> cl = null;
    for (Object component : components) {
      if (cl == null) {
        cl = component.getClass();
      }
      if (component.getClass() != cl) {
        throw new IllegalArgumentException(AliasStringDecoder.decode("", (byte) 9, 66) + component.getClass() + ByteStringDecoder.decode("", (byte) 9, 69) + cl);
      }
    }
    // isAssignableFrom lets any implementation class of the Adventure or BungeeCord base type
    // through to the matching sender.
    if (useAdventure() && net.kyori.adventure.text.Component.class.isAssignableFrom(cl)) {
      ChatComponent.sendComponents(player, components, header);
    } else if (useBungee() && BaseComponent.class.isAssignableFrom(cl)) {
      ChatMessage.sendComponents(player, components, header);
    } else if (String.class.isAssignableFrom(cl)) {
      // Strings are joined with no separator, so {"a","b"} without header becomes "ab", and are
      // sent as one message; with header, a fixed prefix and suffix wrap the text.
      StringBuilder sb = new StringBuilder();
      if (header) {
        sb.append(ChatStringsC.decode("", (byte) 9, 66));
      }
      for (Object component : components) {
        sb.append(component);
      }
      if (header) {
        sb.append(StringDecoderE2.decode("", (byte) 9, 69));
      }
      player.sendMessage(sb.toString());
    } else {
      throw new IllegalArgumentException(MethodTypeCodec.decodeTypeError("", (byte) 9, 70) + cl.getCanonicalName());
    }
  }

  /**
   * Adventure is used only when playerFlag is set and the ChatConfig instance is not active.
   */
  static boolean useAdventure() {
    return EncryptedStrings.playerFlag && !ChatConfig.instance.isActive();
  }

  static boolean useBungee() {
    return EncryptedStrings.contextFlag;
  }

}
