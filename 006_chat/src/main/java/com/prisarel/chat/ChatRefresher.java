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
    private volatile int mode;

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

    /**
     * The code of the server's link to the proxy network; the callers (caps filter, private message,
     * reply and ignore commands, LegendChat bridge) use the proxy's player lists only when it is 9.
     * The proxy's frames that would report it are hidden strings (ChatMessageListener leaves them
     * unread), so nothing sets it here and it stays 0.
     */
    public int getMode() {
        return mode;
    }

}
