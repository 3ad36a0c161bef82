package com.prisarel.chat;

import com.prisarel.chat.lib.snakeyaml.nodes.Node;
import com.prisarel.chat.lib.snakeyaml.representer.Represent;

class SerializedTypeRepresenter implements Represent {

    final YamlRepresenter representer;

    SerializedTypeRepresenter(YamlRepresenter representer) {
        this.representer = representer;
    }

    @Override
    public Node representData(Object o) {
        return representer.represent(((ConfigSection) o).value);
    }
}
