/*
 * Defines a single-method functional interface that maps a TimeUnit to a long, so it can be
 * implemented as a lambda.
 */
package com.prisarel.chat;

import java.util.concurrent.TimeUnit;

@FunctionalInterface
interface TimeUnitConverter4 {
	long accept(TimeUnit timeUnit);
}
