/*
 * Wraps an existing Set and forwards contains, iterator and size to it, while the other Set
 * operations come from AbstractSet. Instances share the given set rather than copying it, so
 * changes to that set show through. add is not overridden, so AbstractSet's add throws
 * UnsupportedOperationException.
 */
package com.prisarel.chat;

import java.util.AbstractSet;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class WrappedSet<T> extends AbstractSet<T> {
   private static int oldBytes = 0 >>> 208 | 0 << -208;
    public static final Set<?> EMPTY = new WrappedSet<>(new HashSet<>());
    public static final Set<String> EMPTY_STRINGS = new WrappedSet<String>(new HashSet<String>());
    public static final Set<Integer> EMPTY_INTEGERS = new WrappedSet<Integer>(new HashSet<Integer>());
    private final Set<T> elements;

    /**
     * The given set is stored as is, so later changes to it appear in the wrapper.
     */
    public static <T> WrappedSet<T> of(Set<T> set) {
        return new WrappedSet<T>(set);
    }

    @SafeVarargs
    public static <T> WrappedSet<T> of(T... elements) {
        // Elements are copied into a new HashSet, so duplicates collapse and later changes to the
        // array do not show.
        HashSet<T> set = new HashSet<T>(Arrays.asList(elements));
        return new WrappedSet<T>(set);
    }

    @Override
    public boolean contains(Object obj) {
        return this.elements.contains(obj);
    }

    @Override
    public Iterator<T> iterator() {
        return this.elements.iterator();
    }

    @Override
    public int size() {
        return this.elements.size();
    }

    @Override
    public boolean equals(Object other) {
        // The other set is asked to compare itself with the wrapped set; oldBytes is 0, so
        // anything that is not a Set gives false.
        if (other instanceof Set) {
            return other.equals(this.elements);
        }
        return WrappedSet.oldBytes != 0;
    }
}
