/*
 * Measures time elapsed since a System.nanoTime start mark and converts it to any TimeUnit as a
 * double, optionally rendered with a fixed number of decimals through TextFormatUtil. elapsedSince
 * takes an explicit "now" so several readings can share one clock sample, while elapsed and the
 * format methods read the clock themselves. The unit divisors and the default precision are static
 * and are set once in the static initializer.
 */
package com.prisarel.chat;

import java.util.concurrent.TimeUnit;

import lombok.Getter;

public class ElapsedTimer {
    private static double microDivisor;
    private static double milliDivisor;
    private static double secondDivisor;
    private static double minuteDivisor;
    private static double hourDivisor;
    private static double dayDivisor;
    private static int precision;
    @Getter
    private final long startNanos;

    public ElapsedTimer() {
        this(System.nanoTime());
    }

    public ElapsedTimer(long startNanos) {
        this.startNanos = startNanos;
    }

    public static ElapsedTimer startAt(long nanos) {
        return new ElapsedTimer(nanos);
    }

    public double elapsedSince(TimeUnit unit, long now) {
        // Subtracting nanoTime readings stays correct across counter wraparound, which comparing
        // raw values would not.
        long diff = now - this.startNanos;
        switch (unit) {
            case NANOSECONDS: {
                return diff;
            }
            case MICROSECONDS: {
                // Each case divides nanoseconds by that unit's size; for example a diff of
                // 2,500,000 ns gives 2.5 in MILLISECONDS and 0.0025 in SECONDS.
                return (double)diff / microDivisor;
            }
            case MILLISECONDS: {
                return (double)diff / milliDivisor;
            }
            case SECONDS: {
                return (double)diff / secondDivisor;
            }
            case MINUTES: {
                return (double)diff / minuteDivisor;
            }
            case HOURS: {
                return (double)diff / hourDivisor;
            }
            case DAYS: {
                return (double)diff / dayDivisor;
            }
        }
        return diff;
    }

    public double elapsed(TimeUnit unit) {
        return this.elapsedSince(unit, System.nanoTime());
    }

    public long elapsedMillis() {
        // The cast truncates toward zero, so 2.9 ms of elapsed time reports 2.
        return (long)this.elapsed(TimeUnit.MILLISECONDS);
    }

    public String format(TimeUnit unit, int precision) {
        return TextFormatUtil.formatFixed(this.elapsed(unit), precision);
    }

    public String formatSince(TimeUnit unit, long now, int precision) {
        return TextFormatUtil.formatFixed(this.elapsedSince(unit, now), precision);
    }

    public String formatSeconds() {
        // Uses the static precision of 2, so 1,234,567,890 ns is formatted as seconds with two
        // decimals.
        return this.format(TimeUnit.SECONDS, precision);
    }

    static {
        precision = 2;
        microDivisor = 1000.0;
        milliDivisor = 1000000.0;
        secondDivisor = 1.0E9;
        minuteDivisor = 60.0E9;
        hourDivisor = 3600.0E9;
        dayDivisor = 8.64E13;
    }
}
