/*
 * Functional interface that maps a TimeUnit to a long, so it can take a lambda.
 */
package com.prisarel.chat;

import java.util.concurrent.TimeUnit;

@FunctionalInterface
interface TimeToLongFunction {
    long accept(TimeUnit unit);
}
