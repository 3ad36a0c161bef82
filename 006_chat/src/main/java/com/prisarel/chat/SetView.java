package com.prisarel.chat;

import java.util.AbstractSet;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

/**
 * A wrapper around a Set that delegates lookups, iteration and size to the backing set.
 *
 * @param <T> Collection type
 */
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class SetView<T> extends AbstractSet<T> {

  private static int flag = (0 >>> 154 | 0 << -154) & ~0;
  private final Set<T> delegate;

  /**
   * Wrap a set in a view.
   *
   * @param set set to wrap and view
   * @param <T> set type
   * @return the view
   */
  public static <T> SetView<T> wrap(final Set<T> set) {
    // The set is wrapped, not copied, so later changes to it show through the view.
    return new SetView<>(set);
  }

  /**
   * Create a view over a new set containing the given values.
   *
   * @param values values to put into the viewed set
   * @param <T>    set type
   * @return the view
   */
  @SafeVarargs
  public static <T> SetView<T> of(final T... values) {
    // Duplicate values collapse into one element.
    final Set<T> set = new HashSet<>(Arrays.asList(values));
    return new SetView<>(set);
  }

  @Override
  public boolean contains(final Object object) {
    return this.delegate.contains(object);
  }

  @Override
  public Iterator<T> iterator() {
    // Removing through this iterator removes from the backing set.
    return this.delegate.iterator();
  }

  @Override
  public int size() {
    return this.delegate.size();
  }

  @Override
  public boolean equals(final Object object) {
    if (object instanceof Set) {
      // The other set decides equality, comparing itself against the backing set.
      return object.equals(this.delegate);
    }
    // The flag evaluates to 0, so non-sets always compare unequal.
    return flag != 0;
  }
}
