/*
 * Lets SnakeYAML serialize a ChatMessage2 by handing its value field to the shared
 * DatabaseRepresenter; an object of any other type fails the cast with ClassCastException.
 */
package com.prisarel.chat;

import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.representer.Represent;

class ComponentRepresenter implements Represent {

    final DatabaseRepresenter representer;

    ComponentRepresenter(DatabaseRepresenter representer) {
        this.representer = representer;
    }

    public Node representData(Object data) {
        return this.representer.represent(((ChatMessage2) data).value);
    }
}
