/*
 * Picks one of three chat backends (Adventure, Bungee or plain legacy strings) from flags held in
 * ChatFeatures and PluginSettings. It then routes creation, unwrapping, defaults and sending to
 * the matching component class. Each selector checks Adventure first, then Bungee, and falls back
 * to legacy, so that order decides which backend wins when several are available. The send methods
 * pass on the native object of an active backend or a String, and throw IllegalArgumentException
 * for anything else.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.util.Component;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.entity.Player;

public interface ComponentType {

  static boolean isNativeChat() {
    return ChatFeatures.nativeChat;
  }

  static boolean isBungeeChat() {
    return ChatFeatures.bungeeChat;
  }

  static boolean isAdventureChat() {
    // Adventure is used only when it is loaded, reported compatible, and the current settings do
    // not force legacy output.
    return ChatFeatures.adventureLoaded && ChatFeatures.adventureCompatible && !PluginSettings.current.forceLegacy();
  }

  static boolean isModernChat() {
    return ChatFeatures.modernChat;
  }

  static boolean isChatEnabled() {
    return ChatFeatures.chatEnabled;
  }

  static String getName() {
    if (isAdventureChat()) {
      return LabelDecoder.deobfuscate("\u01d8\u01dc\u01ef\u01df\u01e9\u01f0\u01f2\u01f0\u01e4", (byte) 124, 66);
    }
    if (isBungeeChat()) {
      return NameDecoder.deobfuscate("\u01e4\u01dc\u01ae\u01a7\u01de\u01e4\u01de\u01f2", (byte) 124, 66);
    }
    return TextDecoderHelper.unscramble("\u059d\u058f\u05a3\u05a0\u055a\u059d\u059d\u059c\u05aa", (byte) 124, 67);
  }

  static Class<? extends ChatComponent2> getComponentClass() {
    if (isAdventureChat()) {
      return AdventureChatComponent.class;
    }
    if (isBungeeChat()) {
      return BungeeChatComponent.class;
    }
    return LegacyChatComponent.class;
  }

  static ChatComponent2 createTextComponent(String text) {
    if (isAdventureChat()) {
      return new AdventureChatComponent(text);
    }
    if (isBungeeChat()) {
      return new BungeeChatComponent(text);
    }
    return new LegacyChatComponent(text);
  }

  static ChatComponent2 createComponent(String text, Class<? extends ChatComponent2> componentClass) {
    // Classes are compared for identity, so a subclass of one of the three implementations is
    // rejected with IllegalArgumentException.
    if (componentClass == AdventureChatComponent.class) {
      return new AdventureChatComponent(text);
    }
    if (componentClass == BungeeChatComponent.class) {
      return new BungeeChatComponent(text);
    }
    if (componentClass == LegacyChatComponent.class) {
      return new LegacyChatComponent(text);
    }
    throw new IllegalArgumentException(StringDecoderHelper.decode("\u053a\u0567\u0566\u056a\u056a\u056a\u0562\u056c\u0573\u0520\u056f\u0571\u0577\u0524\u0578\u057b\u0577\u0578\u0578\u057c\u057f\u0571\u0571\u052f\u052f",
        (byte) 59, 69) + componentClass.getCanonicalName());
  }

  static Object unwrapComponent(Component component) {
    // Each branch also needs its backend active: an AdventureChatComponent passed while Adventure
    // is off falls to the legacy check and, unless it is also a LegacyChatComponent, to the final
    // throw.
    if (isAdventureChat() && component instanceof AdventureChatComponent) {
      return ((AdventureChatComponent) component).unwrap();
    }
    if (isBungeeChat() && component instanceof BungeeChatComponent) {
      return ((BungeeChatComponent) component).component();
    }
    if (component instanceof LegacyChatComponent) {
      return ((LegacyChatComponent) component).unwrap();
    }
    throw new IllegalArgumentException(PhraseDecoder.deobfuscate("\u01a2\u01cf\u01ce\u01d2\u01d2\u01d2\u01ca\u01d4\u01db\u0188\u01d7\u01d9\u01df\u018c\u01e0\u01e3\u01df\u01e0\u01e0\u01e4\u01e7\u01d9\u01d9\u0197\u0197",
        (byte) 112, 66) + component.getClass().getCanonicalName());
  }

  static Component defaultComponent() {
    if (isAdventureChat()) {
      return AdventureChatComponent.DEFAULT;
    }
    if (isBungeeChat()) {
      return BungeeChatComponent.DEFAULT;
    }
    return LegacyChatComponent.DEFAULT;
  }

  static void sendComponent(Player player, Object message) {
    if (isAdventureChat() && message instanceof net.kyori.adventure.text.Component) {
      AdventureChatComponent.sendComponent(player, message);
    } else if (isBungeeChat() && message instanceof BaseComponent) {
      BungeeChatComponent.sendComponent(player, message);
    } else {
      // A native component whose backend is inactive lands here and is rejected, since only a
      // String can be sent as plain text.
      if (!(message instanceof String)) {
        throw new IllegalArgumentException(WordDecoder.decode("\u0576\u05a3\u05a2\u05a6\u05a6\u05a6\u059e\u05a8\u05af\u055c\u05ab\u05ad\u05b3\u0560\u05b4\u05b7\u05b3\u05b4\u05b4\u05b8\u05bb\u05ad\u05ad\u056b\u056b",
            (byte) 119, 69) + message.getClass().getCanonicalName());
      }
      player.sendMessage((String) message);
    }
  }

  static void sendComponents(Player player, Object[] messages, boolean sequentially) {
    // An empty array sends nothing.
    if (messages.length == 0) {
      return;
    }
    // all messages must share one type
    Class<?> type = null;
    // The first element fixes the expected class and every other element must have exactly that
    // class, so two Strings pass while a String and a StringBuilder throw.
    for (Object message : messages) {
      if (type == null) {
        type = message.getClass();
      }
      if (message.getClass() != type) {
        throw new IllegalArgumentException(TextDecoderHelper.decrypt("\u051a\u0546\u0547\u04fc\u0540\u054d\u054c\u0550\u0550\u0550\u0548\u0552\u0559\u0559\u0507\u0556\u054e\u054f\u054f\u050c\u0561\u055d\u050f\u0552\u0556\u0512\u0567\u055c\u055a\u0516\u056a\u0559\u0566\u055f\u051b\u0570\u0576\u056e\u0564\u0521\u0521",
            (byte) 29, 70) + message.getClass()
            + LiteralDecoder.deobfuscate("\u00d9\u00db\u00f8\u00dc", (byte) 29, 66) + type);
      }
    }
    // The shared class chooses the backend, so all messages go through one sender.
    if (isAdventureChat() && net.kyori.adventure.text.Component.class.isAssignableFrom(type)) {
      AdventureChatComponent.sendComponents(player, messages, sequentially);
    } else if (isBungeeChat() && BaseComponent.class.isAssignableFrom(type)) {
      BungeeChatComponent.sendComponents(player, messages, sequentially);
    } else {
      if (!String.class.isAssignableFrom(type)) {
        throw new IllegalArgumentException(MessageDecoderHelper.unscramble("\u044f\u047c\u047b\u047f\u047f\u047f\u0477\u0481\u0488\u0435\u0484\u0486\u048c\u0439\u048d\u0490\u048c\u048d\u048d\u0491\u0494\u0486\u0486\u0444\u0444",
            (byte) 29, 67) + type.getCanonicalName());
      }
      StringBuilder builder = new StringBuilder();
      // In sequential mode the joined text is wrapped with a fixed prefix and suffix.
      if (sequentially) {
        builder.append(CharDecoder.deobfuscate("\u00c3", (byte) 29, 66));
      }
      // Messages are joined with no separator and reach the player as one chat message.
      for (Object message : messages) {
        builder.append(message);
      }
      if (sequentially) {
        builder.append(SymbolDecoder.unscramble("\u0416", (byte) 29, 67));
      }
      player.sendMessage(builder.toString());
    }
  }
}
