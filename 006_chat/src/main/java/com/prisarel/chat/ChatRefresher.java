package com.prisarel.chat;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The core's view of the running server ({@link PluginFacade#getChatRefresher()}): the platform
 * module's {@link ChatSettings4} and the details a module logs while starting (for example the
 * proxy's server list). No folder held it; written from its callers.
 */
public class ChatRefresher {

    private final ChatSettings4 settings;
    private final Map<String, String> details = new LinkedHashMap<>();

    public ChatRefresher(ChatSettings4 settings) {
        this.settings = settings;
    }

    public ChatSettings4 getName2() {
        return settings;
    }

    /** Where start-up details are logged. */
    public ChatRefresher getPluginFile() {
        return this;
    }

    public void log(String key, String value) {
        details.put(key, value);
    }

}
