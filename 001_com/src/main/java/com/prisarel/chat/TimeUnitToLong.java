/*
 * Package-private functional interface mapping a TimeUnit to a long, usable as a lambda.
 */
package com.prisarel.chat;

import java.util.concurrent.TimeUnit;

@FunctionalInterface
interface TimeUnitToLong {
    long accept(TimeUnit timeUnit);
}
