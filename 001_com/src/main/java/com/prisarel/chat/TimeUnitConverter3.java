/*
 * Maps a TimeUnit to a long, and can be written as a lambda.
 */
package com.prisarel.chat;

import java.util.concurrent.TimeUnit;

@FunctionalInterface
interface TimeUnitConverter3 {
   long accept(TimeUnit unit);
}
