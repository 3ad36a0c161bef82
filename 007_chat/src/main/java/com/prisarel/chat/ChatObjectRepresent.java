/*
 * Serializes a ChatMessage2 to YAML by handing its message field to the owning
 * ChatYamlRepresenter, so the message is written in the wrapper's place.
 */
package com.prisarel.chat;

import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.representer.Represent;

class ChatObjectRepresent implements Represent {
   final ChatYamlRepresenter representer;

   ChatObjectRepresent(ChatYamlRepresenter representer) {
      this.representer = representer;
   }

   public Node representData(Object data) {
      return this.representer.represent(((ChatMessage2)data).message);
   }
}
