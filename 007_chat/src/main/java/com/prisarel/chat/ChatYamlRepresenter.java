/*
 * Extends SnakeYAML's Representer so that, with the given dumper options, ChatMessage2 values are
 * written through ChatObjectRepresent as their message.
 */
package com.prisarel.chat;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.representer.Representer;

class ChatYamlRepresenter extends Representer {
   final YamlProvider context;

   ChatYamlRepresenter(YamlProvider provider, DumperOptions options) {
      super(options);
      this.context = provider;
      this.representers.put(ChatMessage2.class, new ChatObjectRepresent(this));
   }
}
