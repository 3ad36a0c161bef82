// Stand-in for the maker's library com.evvalia.plugins (outside code): only the members this project calls.
package com.evvalia.plugins.platform.commons.resources;

import java.time.ZoneId;
import java.time.ZonedDateTime;

/** Dates shown to players, in the time zone the core's config names (the system's when none). */
public final class DateAPI {
    public static String timeZone;

    private DateAPI() {
    }

    public static ZonedDateTime now() {
        return ZonedDateTime.now(timeZone == null ? ZoneId.systemDefault() : ZoneId.of(timeZone));
    }
}
