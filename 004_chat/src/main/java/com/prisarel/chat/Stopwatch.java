package com.prisarel.chat;

import java.util.concurrent.TimeUnit;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A simple stopwatch implementation.
 */
@AllArgsConstructor
public class Stopwatch {

    /**
     * Each divisor converts a nanosecond count into the named unit; elapsedAt divides by them in
     * double arithmetic, so results keep fractions.
     */
    private static final double nanosPerMicro = Double.longBitsToDouble(Long.reverse(192770));
    private static final double nanosPerMilli = Double.longBitsToDouble(Long.reverse(18969730));
    private static final double nanosPerSecond = Double.longBitsToDouble(Long.reverse(2796794754L));
    private static final double nanosPerMinute = Double.longBitsToDouble(Long.reverse(57731437634L));
    private static final double nanosPerHour = Double.longBitsToDouble(Long.reverse(702789996866L));
    private static final double nanosPerDay = Double.longBitsToDouble(Long.reverse(4166733122370L));

    /**
     * Default precision used by formatSeconds; the formatElapsed parameter of the same name
     * shadows it.
     */
    private static final int decimalPlaces = Integer.reverse(1 << 30);

    /**
     * Reading from System.nanoTime, so it is meaningful only as a difference against another
     * nanoTime value from the same JVM.
     */
    private @Getter final long startTime;

    public Stopwatch() {
        this(System.nanoTime());
    }

    /**
     * Formats the elapsed time in seconds.
     */
    public String formatSeconds() {
        return formatElapsed(TimeUnit.SECONDS, decimalPlaces);
    }

    /**
     * Returns the elapsed time at the given unit.
     */
    public double elapsed(TimeUnit timeUnit) {
        return elapsedAt(timeUnit, System.nanoTime());
    }

    /**
     * Returns the elapsed time at the given unit and time.
     */
    public double elapsedAt(TimeUnit timeUnit, long endTime) {
        // Subtraction of two nanoTime readings stays correct across numeric wraparound; an endTime
        // before startTime gives a negative result.
        long elapsedNanos = endTime - startTime;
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
            // Units without a case come back as raw nanoseconds.
            default:
                return elapsedNanos;
        }
    }

    /**
     * Formats the elapsed time at the given unit with the specified number of decimal places.
     */
    public String formatElapsed(TimeUnit timeUnit, int decimalPlaces) {
        return TextFormatter.formatFixed(elapsed(timeUnit), decimalPlaces);
    }

    /**
     * Formats the elapsed time at the given unit and time with the specified number of decimal places.
     */
    public String formatElapsedAt(TimeUnit timeUnit, long endTime, int decimalPlaces) {
        return TextFormatter.formatFixed(elapsedAt(timeUnit, endTime), decimalPlaces);
    }

    public long elapsedMillis() {
        // Cast truncates toward zero, so 1.9 ms becomes 1.
        return (long) elapsed(TimeUnit.MILLISECONDS);
    }

    /**
     * Accepts a value previously returned by System.nanoTime.
     */
    public static Stopwatch startingAt(long startTime) {
        return new Stopwatch(startTime);
    }
}
