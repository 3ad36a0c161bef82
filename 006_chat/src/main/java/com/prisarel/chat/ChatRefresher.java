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
     * The state code of the licence client; the callers (caps filter, private message, reply, ignore
     * and channel commands, LegendChat bridge) use the proxy's player lists only when it is 9. In the
     * first commit this object is also the one the admin status asks for the licence verifier, the
     * session and this code (9: an extra line), and 001 gates the same LegendChat branch on its
     * licence mode. No folder holds the licence client that would set it, so it stays 0: the
     * licence gate stays closed.
     */
    public int getMode() {
        return mode;
    }

}
