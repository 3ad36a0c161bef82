/*
 * Measures the time since a System.nanoTime start value and converts it to any TimeUnit as a
 * fractional double, optionally formatted by DurationFormatter. The start is fixed at
 * construction. Each elapsed call reads the clock again, while the elapsedAt variants take an
 * explicit end time so the results can be reproduced.
 */
package com.prisarel.chat;

import java.util.concurrent.TimeUnit;

import lombok.Getter;

public class StopWatch {

    private static double nanosPerMicro = 1000.0D;
    private static double nanosPerMilli = 1000000.0D;
    private static double nanosPerSecond = 1.0E9D;
    private static double nanosPerMinute = 6.0E10D;
    private static double nanosPerHour = 3.6E12D;
    private static double nanosPerDay = 8.64E13D;
    private static int decimals = 2;

    @Getter
    private final long startTime;

    public StopWatch() {
        // Defaults the start to the current clock; the other constructor accepts a previously
        // captured nanoTime.
        this(System.nanoTime());
    }

    public StopWatch(long startTime) {
        this.startTime = startTime;
    }

    public double elapsed(TimeUnit timeUnit) {
        return elapsedAt(timeUnit, System.nanoTime());
    }

    public double elapsedAt(TimeUnit timeUnit, long nanoTime) {
        // Only differences of nanoTime values are meaningful. For example, a start of
        // 1,000,000,000 and an end of 3,500,000,000 give 2,500,000,000 ns, which is 2.5 as
        // SECONDS.
        long elapsedNanos = nanoTime - startTime;
        switch (timeUnit) {
            case NANOSECONDS:
                return elapsedNanos;

            case MICROSECONDS:
                return elapsedNanos / nanosPerMicro;

            case MILLISECONDS:
                return elapsedNanos / nanosPerMilli;

            case SECONDS:
                return elapsedNanos / nanosPerSecond;

            case MINUTES:
                return elapsedNanos / nanosPerMinute;

            case HOURS:
                return elapsedNanos / nanosPerHour;

            case DAYS:
                return elapsedNanos / nanosPerDay;

            default:
                return elapsedNanos;
        }
    }

    public long elapsedMillis() {
        // The cast truncates toward zero, so 1.9 ms becomes 1.
        return (long) elapsed(TimeUnit.MILLISECONDS);
    }

    public String formatElapsed(TimeUnit timeUnit, int precision) {
        return DurationFormatter.format(elapsed(timeUnit), precision);
    }

    public String formatElapsedAt(TimeUnit timeUnit, long nanoTime, int precision) {
        return DurationFormatter.format(elapsedAt(timeUnit, nanoTime), precision);
    }

    public static StopWatch start(long startTime) {
        return new StopWatch(startTime);
    }

    /**
     * Format the elapsed time since the {@link StopWatch#startTime} until now.
     *
     * @return the formatted string
     */
    public String toSecondsString() {
        // Always uses the class-wide precision of 2 decimals.
        return formatElapsed(TimeUnit.SECONDS, decimals);
    }

}
