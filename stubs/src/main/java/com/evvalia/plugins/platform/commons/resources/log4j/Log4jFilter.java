// Stand-in for the maker's library com.evvalia.plugins (outside code): only the members this project calls.
package com.evvalia.plugins.platform.commons.resources.log4j;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/** A console filter that hides the log lines it matches, until it is unregistered. */
public class Log4jFilter {
    /** The filters in force. */
    public static final List<Log4jFilter> filters = new CopyOnWriteArrayList<>();

    private final Predicate<String> hides;

    public Log4jFilter(Predicate<String> hides) {
        this.hides = hides;
        filters.add(this);
    }

    /** Whether any filter in force hides this line. */
    public static boolean isHidden(String line) {
        for (Log4jFilter filter : filters) if (filter.hides.test(line)) return true;
        return false;
    }

    public void unregister() {
        filters.remove(this);
    }
}
