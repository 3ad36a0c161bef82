/*
 * Read-only List backed by a fixed delegate: of wraps the given array, and copyOf snapshots a list
 * into a new ArrayList. Mutators are not overridden, so AbstractList's versions throw
 * UnsupportedOperationException.
 */
package com.prisarel.chat;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class WrappedList<T> extends AbstractList<T> {

  public static final List<?> anyList = WrappedList.of();
  public static final List<String> stringList = WrappedList.of();
  public static final List<Integer> integerList = WrappedList.of();
  private final List<T> delegate;

  public static <T> WrappedList<T> copyOf(List<T> delegate) {
    return new WrappedList<>(new ArrayList<>(delegate));
  }

  @Override
  public boolean contains(Object o) {
    return delegate.contains(o);
  }

  @Override
  public boolean equals(Object o) {
    // Equality is checked by the other list against the delegate, so any List holding equal
    // elements in the same order is equal.
    return o instanceof List && o.equals(delegate);
  }

  @Override
  public int size() {
    return this.delegate.size();
  }

  @Override
  public T get(int index) {
    return this.delegate.get(index);
  }

  @SafeVarargs
  public static <T> WrappedList<T> of(T... array) {
    return new WrappedList<>(Arrays.asList(array));
  }
}
