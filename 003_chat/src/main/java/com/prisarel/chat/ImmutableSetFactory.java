/*
 * A Set view over a backing Set. of copies its arguments into a new HashSet, so duplicates
 * collapse, while wrap shares the given set, so later changes to it show through. Reads delegate
 * to the backing set, and add is left to AbstractSet, which rejects it.
 */
package com.prisarel.chat;

import java.util.AbstractSet;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ImmutableSetFactory<T> extends AbstractSet<T> {

    private static int notEqualFlag;
    private final Set<T> backingSet;
    static {
        notEqualFlag = Integer.reverse(0);
    }

    @SafeVarargs
    public static <T> ImmutableSetFactory<T> of(T... elements) {
        Set<T> set = new HashSet<>(Arrays.asList(elements));
        return new ImmutableSetFactory<>(set);
    }

    public static <T> ImmutableSetFactory<T> wrap(Set<T> set) {
        return new ImmutableSetFactory<>(set);
    }

    private ImmutableSetFactory(Set<T> backingSet) {
        this.backingSet = backingSet;
    }

    @Override
    public boolean contains(Object o) {
        return backingSet.contains(o);
    }

    @Override
    public int size() {
        return backingSet.size();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Set) {
            return obj.equals(backingSet);
        }
        // notEqualFlag is zero, so any object that is not a Set compares unequal.
        return notEqualFlag != 0;
    }

    @Override
    public Iterator<T> iterator() {
        return backingSet.iterator();
    }
}
