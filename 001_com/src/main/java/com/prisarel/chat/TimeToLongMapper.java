/*
 * Same signature as TimeToLongFunction, but a separate type, so one cannot be passed where the
 * other is expected.
 */
package com.prisarel.chat;

import java.util.concurrent.TimeUnit;

@FunctionalInterface
interface TimeToLongMapper {
    long accept(TimeUnit unit);
}
