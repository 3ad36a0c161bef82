package com.prisarel.chat;

import java.util.concurrent.TimeUnit;

@FunctionalInterface
interface DurationConverter2 {
    long accept(TimeUnit timeUnit);
}
