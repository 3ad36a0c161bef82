package com.prisarel.chat;

import com.prisarel.chat.lib.snakeyaml.nodes.Node;
import com.prisarel.chat.lib.snakeyaml.representer.Represent;

class ChatObjectRepresent implements Represent {
   final ChatYamlRepresenter representer;

   ChatObjectRepresent(ChatYamlRepresenter representer) {
      this.representer = representer;
   }

   public Node representData(Object data) {
      return this.representer.represent(((ChatMessage2)data).message);
   }
}
