/*
 * Callback whose accept takes a type chosen per call, not per sink.
 */
package com.prisarel.chat;

public interface Sink {

  <T> void accept(T value);
}
