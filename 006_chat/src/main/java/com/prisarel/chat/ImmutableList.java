/*
 * Read-only List wrapper: reads go to the wrapped list, while add, set and remove come from
 * AbstractList and throw UnsupportedOperationException. The wrapper holds the given list itself,
 * so changes made to that list show through.
 */
package com.prisarel.chat;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class ImmutableList<T> extends AbstractList<T> {

    private static int nonListResult = Integer.reverse(0);
    public static final List<?> EMPTY_LIST = new ImmutableList<>(new ArrayList<>());
    public static final List<Integer> EMPTY_INTEGER_LIST;
    public static final List<String> EMPTY_STRING_LIST = new ImmutableList<>(new ArrayList<>());

    static {
        EMPTY_INTEGER_LIST = new ImmutableList<>(new ArrayList<>());
    }

    private final List<T> delegate;

    /**
     * Any List with equal elements in the same order compares equal; anything else returns false,
     * because nonListResult is reverse(0) = 0.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof List<?>) {
            return obj.equals(delegate);
        }
        return nonListResult != 0;
    }

    public static <T> ImmutableList<T> of(List<T> list) {
        return new ImmutableList<>(list);
    }

    @Override
    public boolean contains(Object o) {
        return delegate.contains(o);
    }

    @SafeVarargs
    public static <T> ImmutableList<T> of(T... array) {
        // Arrays.asList is backed by the varargs array, so that array serves as the storage.
        List<T> list = Arrays.asList(array);
        return new ImmutableList<>(list);
    }

    @Override
    public T get(int index) {
        return delegate.get(index);
    }

    @Override
    public int size() {
        return delegate.size();
    }

}
