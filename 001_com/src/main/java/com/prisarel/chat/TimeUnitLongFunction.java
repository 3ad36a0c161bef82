package com.prisarel.chat;

import java.util.concurrent.TimeUnit;

/**
 * A time span read in the unit asked for.
 */
@FunctionalInterface
public interface TimeUnitLongFunction {

    long accept(TimeUnit unit);
}
