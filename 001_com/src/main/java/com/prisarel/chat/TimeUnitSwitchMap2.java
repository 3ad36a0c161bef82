/*
 * Lookup table from each TimeUnit constant's ordinal to a fixed case number from 1 to 7. It is
 * filled once, when the class is initialized, in the order the units run from nanoseconds to days.
 */
package com.prisarel.chat;

import java.util.concurrent.TimeUnit;

class TimeUnitSwitchMap2 {

    /**
     * Sized by TimeUnit.values() and indexed by ordinal. For example, SECONDS has ordinal 3 and
     * stores 4, and any slot left unassigned holds 0.
     */
    static final int[] $SwitchMap$java$util$concurrent$TimeUnit = new int[TimeUnit.values().length];

    static {
        // Each assignment has its own try, so a constant missing at runtime raises
        // NoSuchFieldError and leaves only its own slot at 0 while the others still fill.
        try {
            $SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.NANOSECONDS.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.MICROSECONDS.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.MILLISECONDS.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.SECONDS.ordinal()] = 4;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.MINUTES.ordinal()] = 5;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.HOURS.ordinal()] = 6;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$java$util$concurrent$TimeUnit[TimeUnit.DAYS.ordinal()] = 7;
        } catch (NoSuchFieldError unused) {
        }
    }
}
