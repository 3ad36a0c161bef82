/*
 * Maps each ChannelKind ordinal to a switch case number: PUBLIC gives 1, LOCAL gives 2, and any
 * other kind stays 0.
 */
package com.prisarel.chat;

class ChannelKindSwitchMap {

  static final int[] values;

  static {
    values = new int[ChannelKind.values().length];
    try {
      values[ChannelKind.PUBLIC.ordinal()] = 1;
    } catch (NoSuchFieldError ignored) {
    }

    try {
      values[ChannelKind.LOCAL.ordinal()] = 2;
    } catch (NoSuchFieldError ignored2) {
    }
  }
}
