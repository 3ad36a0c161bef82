/*
 * SnakeYAML Representer that stores RepresenterSettings alongside the dump options.
 */
package com.prisarel.chat;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.representer.Representer;

class ChatRepresenter extends Representer {

  final RepresenterSettings settings;

  ChatRepresenter(RepresenterSettings settings, DumperOptions options) {
    super(options);
    this.settings = settings;
    // ChatMessage instances are represented through this wrapper, which receives this representer.
    this.representers.put(ChatMessage.class, new RepresenterWrapper(this));
  }
}
