package com.prisarel.chat;

import java.util.AbstractSet;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class RecipientList<T> extends AbstractSet<T> {
    private final Set<T> delegate;
    /**
     * Shift counts are masked to five bits, so this always evaluates to zero.
     */
    private static int flag = -1 & (0 >>> 107 | 0 << ~107+1);

    private RecipientList(Set<T> delegate) {
        this.delegate = delegate;
    }

    /**
     * The given set is wrapped, not copied; later changes to it show through this view.
     */
    public static <T1> RecipientList<T1> wrap(Set<T1> set) {
        return new RecipientList<>(set);
    }

    @SafeVarargs
    public static <T1> RecipientList<T1> of(T1... elements) {
        // Duplicate elements collapse into one, so size can be less than the argument count.
        HashSet<T1> set = new HashSet<>(Arrays.asList(elements));
        return new RecipientList<>(set);
    }

    @Override
    public Iterator<T> iterator() {
        return delegate.iterator();
    }

    @Override
    public boolean contains(Object o) {
        return delegate.contains(o);
    }

    @Override
    public int size() {
        return delegate.size();
    }

    @Override
    public boolean equals(Object object) {
        // Equality is checked from the other set's side against the delegate, so any Set with the
        // same elements matches.
        if (object instanceof Set) {
            return object.equals(delegate);
        }
        // Since flag is always zero, a non-Set argument always yields false.
        return flag != 0;
    }
}
