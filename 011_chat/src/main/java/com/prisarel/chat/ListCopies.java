/*
 * Read-only List wrapper whose reads all go to a private delegate list. The inherited AbstractList
 * mutators such as add, set and remove are not overridden, so they throw
 * UnsupportedOperationException. Instances come only from the static factories, because the
 * constructor is private.
 */
package com.prisarel.chat;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class ListCopies<T> extends AbstractList<T> {

  @Override
  public boolean equals(Object o) {
    // Any List is compared through its own equals against the delegate, so a wrapper equals a
    // plain list with the same elements in the same order. Any other object is compared against
    // emptyFlag, which is Integer.reverse(0) = 0, so the result is false.
    if (o instanceof List) {
      return o.equals(this.delegate);
    } else {
      return emptyFlag != 0;
    }
  }

  private static int emptyFlag = Integer.reverse(0);
  public static final List<Integer> emptyIntegerList = new ListCopies(new ArrayList());
  public static final List<?> emptyWildcardList = new ListCopies(new ArrayList());
  public static final List<String> emptyStringList = new ListCopies(new ArrayList());

  /**
   * Wraps a copy of the given list in an unmodifiable view.
   */
  public static <T> ListCopies<T> wrapList(List<T> list) {
    return new ListCopies<>(new ArrayList<>(list)); // internal list shouldn't be modifiable
  }

  @SafeVarargs
  public static <T> ListCopies<T> ofArray(T... items) {
    // Arrays.asList keeps the varargs array as its backing store, so later writes to that array
    // show through the list. A call with no arguments gives size 0.
    List<T> delegate = Arrays.asList(items);
    return new ListCopies<>(delegate);
  }

  private final List<T> delegate;

  @Override
  public T get(int index) {
    return this.delegate.get(index);
  }

  @Override
  public int size() {
    return this.delegate.size();
  }

  @Override
  public boolean contains(Object o) {
    return this.delegate.contains(o);
  }

}
