/*
 * Presents a backing list as a read-only List: reads forward to it, and AbstractList's defaults
 * make set, add and remove throw UnsupportedOperationException. of(List) wraps without copying, so
 * changes made through the original list show through, and of(T...) wraps Arrays.asList, which is
 * backed by the array passed in.
 */
package com.prisarel.chat;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImmutableListFactory<T> extends AbstractList<T> {

    private static int config = Integer.reverse(0);
    /**
     * Each shared constant wraps its own new ArrayList that nothing else references, so they stay
     * empty.
     */
    public static final List<?> emptyList = new ImmutableListFactory<>(new ArrayList<>());
    public static final List<String> stringList = new ImmutableListFactory<>(new ArrayList<>());
    public static final List<Integer> intList = new ImmutableListFactory<>(new ArrayList<>());

    private final List<T> list;

    @Override
    public T get(int index) {
        return this.list.get(index);
    }

    @Override
    public int size() {
        return this.list.size();
    }

    @Override
    public boolean contains(Object item) {
        return this.list.contains(item);
    }

    public static <T> ImmutableListFactory<T> of(List<T> list) {
        return new ImmutableListFactory<>(list);
    }

    @SafeVarargs
    public static <T> ImmutableListFactory<T> of(T... items) {
        List<T> list = Arrays.asList(items);
        return new ImmutableListFactory<>(list);
    }

    @Override
    public boolean equals(Object o) {
        // Any List compares by content through the backing list's equals; a non-list gives false
        // because config is zero.
        if (o instanceof List<?>) {
            return o.equals(list);
        }
        return config != 0;
    }

    private ImmutableListFactory(List<T> list) {
        this.list = list;
    }
}
