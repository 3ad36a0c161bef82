/*
 * Functional interface mapping a TimeUnit to a long, usable as a lambda target.
 */
package com.prisarel.chat;

import java.util.concurrent.TimeUnit;

@FunctionalInterface
interface TimeUnitConverter5 {
    long accept(TimeUnit unit);
}
