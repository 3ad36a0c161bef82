package com.prisarel.chat;

import com.prisarel.chat.lib.snakeyaml.DumperOptions;
import com.prisarel.chat.lib.snakeyaml.representer.Representer;

class ChatRepresenter extends Representer {

  final RepresenterSettings settings;

  ChatRepresenter(RepresenterSettings settings, DumperOptions options) {
    super(options);
    this.settings = settings;
    this.representers.put(ChatMessage.class, new RepresenterWrapper(this));
  }
}
