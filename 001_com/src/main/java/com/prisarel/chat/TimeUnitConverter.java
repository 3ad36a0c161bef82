package com.prisarel.chat;

import java.util.concurrent.TimeUnit;

/**
 * Functional interface mapping a TimeUnit to a long value.
 */
@FunctionalInterface
interface TimeUnitConverter {

    long accept(TimeUnit u);

}
