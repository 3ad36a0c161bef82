/*
 * Measures time elapsed since a start stamp taken from System.nanoTime and expresses it in any
 * TimeUnit. convert subtracts the start from a given stamp and divides by a per-unit divisor,
 * elapsed does the same with the current time, and the format methods pass the result to
 * TextFormatter with a digit count. Lombok's @Getter generates an accessor for startNanos.
 */
package com.prisarel.chat;

import java.util.concurrent.TimeUnit;

import lombok.Getter;

@Getter
public class NanoTimer {
    // Nanoseconds per target unit, stored as bit-reversed double values
    private static double microsPerDivisor = Double.longBitsToDouble(Long.reverse(192770L));

    private static double millisPerDivisor = Double.longBitsToDouble(Long.reverse(18969730L));

    private static double secondsPerDivisor = Double.longBitsToDouble(Long.reverse(2796794754L));

    private static double minutesPerDivisor = Double.longBitsToDouble(Long.reverse(57731437634L));

    private static double hoursPerDivisor = Double.longBitsToDouble(Long.reverse(702789996866L));

    private static double daysPerDivisor = Double.longBitsToDouble(Long.reverse(4166733122370L));

    /**
     * Digit count used by formatSeconds.
     */
    private static int decimalPlaces = 4194304 >>> 53 | 4194304 << ~53 + 1;

    /**
     * Only meaningful relative to other System.nanoTime readings from the same JVM.
     */
    private final long startNanos;

    public NanoTimer() {
        this(System.nanoTime());
    }

    public NanoTimer(long startNanos) {
        this.startNanos = startNanos;
    }

    public static NanoTimer startAt(long startNanos) {
        return new NanoTimer(startNanos);
    }

    public String format(TimeUnit targetUnit, int decimalPlaces) {
        return TextFormatter.formatWithDigits(elapsed(targetUnit), decimalPlaces);
    }

    /**
     * Measures from the start stamp to the given stamp instead of to the current time.
     */
    public String format(TimeUnit targetUnit, long alternativeNanos, int decimalPlaces) {
        return TextFormatter.formatWithDigits(convert(targetUnit, alternativeNanos), decimalPlaces);
    }

    public String formatSeconds() {
        return format(TimeUnit.SECONDS, decimalPlaces);
    }

    public double elapsed(TimeUnit targetUnit) {
        return convert(targetUnit, System.nanoTime());
    }

    public long elapsedMillis() {
        // The cast truncates toward zero, so 1.9 milliseconds elapsed gives 1.
        return (long)elapsed(TimeUnit.MILLISECONDS);
    }

    public double convert(TimeUnit targetUnit, long alternativeNanos) {
        // A negative difference, when the given stamp precedes the start, yields a negative
        // duration in every unit.
        long elapsedNanos = alternativeNanos - this.startNanos;
        switch (targetUnit) {
            case NANOSECONDS:
                // Nanoseconds need no division, so the raw difference is returned as a double.
                return elapsedNanos;
            case MICROSECONDS:
                return elapsedNanos / microsPerDivisor;
            case MILLISECONDS:
                return elapsedNanos / millisPerDivisor;
            case SECONDS:
                return elapsedNanos / secondsPerDivisor;
            case MINUTES:
                return elapsedNanos / minutesPerDivisor;
            case HOURS:
                return elapsedNanos / hoursPerDivisor;
            case DAYS:
                return elapsedNanos / daysPerDivisor;
        }
        return elapsedNanos;
    }
}
