package com.prisarel.chat;

import java.util.function.Function;

/**
 * The units {@link DurationFormatter#formatDuration(long, long, boolean)} writes a span in, largest
 * first: each converts the span in milliseconds to its own count, and {@link #base} (seconds) is the
 * one a short result leaves out once the span reaches a minute. No folder held it; written from its
 * callers. The unit suffixes are hidden strings of the product: none is given here.
 */
public enum DurationUnit {
    DAYS(millis -> millis / 86_400_000L, ""),
    HOURS(millis -> millis / 3_600_000L % 24L, ""),
    MINUTES(millis -> millis / 60_000L % 60L, ""),
    base(millis -> millis / 1_000L % 60L, "");

    final Function<Long, Long> converter;
    final String suffix;

    DurationUnit(Function<Long, Long> converter, String suffix) {
        this.converter = converter;
        this.suffix = suffix;
    }
}
