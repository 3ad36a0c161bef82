/*
 * A SnakeYAML Representer built with the given DumperOptions that also keeps the ChannelFileHandle
 * passed to it in the plugin field.
 */
package com.prisarel.chat;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.representer.Represent;
import org.yaml.snakeyaml.representer.Representer;

class CustomRepresenter extends Representer {

    final ChannelFileHandle plugin;

    CustomRepresenter(ChannelFileHandle plugin, DumperOptions options) {
        // The representers map is set up by the superclass constructor, so entries can only be
        // added after this call.
        super(options);
        this.plugin = plugin;
        // Wrapped values are written as their inner value.
        representers.put(RepresentableValue.class, (Represent) data -> represent(((RepresentableValue) data).value));
    }
}
