/*
 * A SnakeYAML representer that holds a YamlThreadLocal and hands ChatMessage2 values to a
 * ComponentRepresenter built on itself.
 */
package com.prisarel.chat;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.representer.Representer;

class DatabaseRepresenter extends Representer {

    final YamlThreadLocal database;

    DatabaseRepresenter(YamlThreadLocal database, DumperOptions options) {
        super(options);
        this.database = database;
        // The map belongs to this instance, so only dumps through this representer use this
        // mapping.
        this.representers.put(ChatMessage2.class, new ComponentRepresenter(this));
    }
}
