package com.prisarel.chat;

import java.util.concurrent.TimeUnit;

@FunctionalInterface
interface TimeUnitToLong2 {
    long accept(TimeUnit timeUnit);
}
