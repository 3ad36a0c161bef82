package com.prisarel.chat;

import java.util.concurrent.TimeUnit;

@FunctionalInterface
interface TimeUnitConverter2 {
  long accept(TimeUnit timeUnit);
}
