/*
 * Functional interface that turns a given TimeUnit into a long.
 */
package com.prisarel.chat;

import java.util.concurrent.TimeUnit;

@FunctionalInterface
interface TimeConverter2 {

    long accept(TimeUnit timeUnit);
}
