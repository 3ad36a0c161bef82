/*
 * Makes YAML output write a ConfigSection as the node of its wrapped value, not as the section
 * object.
 */
package com.prisarel.chat;

import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.representer.Represent;

class SerializedTypeRepresenter implements Represent {

    final YamlRepresenter representer;

    SerializedTypeRepresenter(YamlRepresenter representer) {
        this.representer = representer;
    }

    @Override
    public Node representData(Object o) {
        // A non-ConfigSection argument throws ClassCastException.
        return representer.represent(((ConfigSection) o).value);
    }
}
