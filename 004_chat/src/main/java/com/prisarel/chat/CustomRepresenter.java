package com.prisarel.chat;

import com.prisarel.chat.lib.snakeyaml.DumperOptions;
import com.prisarel.chat.lib.snakeyaml.representer.Represent;
import com.prisarel.chat.lib.snakeyaml.representer.Representer;

class CustomRepresenter extends Representer {

    final ChannelFileHandle plugin;

    CustomRepresenter(ChannelFileHandle plugin, DumperOptions options) {
        super(options);
        this.plugin = plugin;
        // Wrapped values are written as their inner value.
        representers.put(RepresentableValue.class, (Represent) data -> represent(((RepresentableValue) data).value));
    }
}
