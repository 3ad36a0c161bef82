package com.prisarel.chat;

/**
 * Value provider interface for our {@link #getValue()} method.
 */
public interface ValueProvider {

  /**
   * Gets the value.
   * @param <T> the type of the value
   * @return the value
   */
  <T> T getValue();
}
