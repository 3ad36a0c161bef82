/*
 * Builds a lookup table indexed by TimeUnit ordinal, holding one small int for each of the seven
 * units, computed from rotate and bit-reverse expressions. Callers read a unit's value as the
 * array entry at unit.ordinal().
 */
package com.prisarel.chat;

import java.util.concurrent.TimeUnit;

class TimeUnitOrdinals {
    /**
     * Sized to TimeUnit.values().length so every ordinal is a valid index.
     */
    static final int[] $SwitchMap$java$util$concurrent$TimeUnit;
    private static int nanosOrdinalValue = (134217728 >>> 59 | 134217728 << -59) & ~0;
    private static int microsOrdinalValue = Integer.reverse(1073741824);
    private static int millisOrdinalValue = Integer.reverse(-1073741824);
    private static int secondsOrdinalValue = Integer.reverse(536870912);
    /**
     * ~236 + 1 equals -236, so this is the same rotate form as the other fields, with the shift
     * count taken mod 32.
     */
    private static int minutesOrdinalValue = (20480 >>> 236 | 20480 << ~236 + 1) & ~0;
    private static int hoursOrdinalValue = (12582912 >>> 213 | 12582912 << ~213 + 1) & ~0;
    private static int daysOrdinalValue = (28672 >>> 108 | 28672 << -108) & ~0;

    static {
        // The array must exist before any store below, and a slot that is never written keeps the
        // default of zero.
        $SwitchMap$java$util$concurrent$TimeUnit = new int[TimeUnit.values().length];
        // each lookup is guarded in case the constant is missing at runtime
        try {
            $SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.NANOSECONDS.ordinal()] = nanosOrdinalValue;
        } catch (NoSuchFieldError e) {}
        // An ignored error leaves its slot at zero but still lets the later units be filled in.
        try {
            $SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.MICROSECONDS.ordinal()] = microsOrdinalValue;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.MILLISECONDS.ordinal()] = millisOrdinalValue;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.SECONDS.ordinal()] = secondsOrdinalValue;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.MINUTES.ordinal()] = minutesOrdinalValue;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.HOURS.ordinal()] = hoursOrdinalValue;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.DAYS.ordinal()] = daysOrdinalValue;
        } catch (NoSuchFieldError e) {}
    }
}
