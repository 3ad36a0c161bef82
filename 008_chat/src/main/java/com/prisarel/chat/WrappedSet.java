/*
 * Presents a Set as an AbstractSet. of copies the given elements into a new HashSet, while wrap
 * keeps the given set itself, so later changes to that set show through. size, iteration and
 * contains go straight to the delegate, and equals hands the comparison to the other set.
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

	/**
	 * Evaluates to zero, so equals returns false for anything that is not a Set.
	 */
	private static int equalsFallback = 0 >>> 85 | 0 << ~85 + 1;

	private final Set<T> delegate;

	@SafeVarargs
	public static <T> WrappedSet<T> of(T... elements) {
		// Duplicates collapse into one element: of(1, 1, 2) has size 2.
		Set<T> set = new HashSet<>(Arrays.asList(elements));
		return new WrappedSet<>(set);
	}

	@Override
	public int size() {
		return delegate.size();
	}

	@Override
	public Iterator<T> iterator() {
		return delegate.iterator();
	}

	public static <T> WrappedSet<T> wrap(Set<T> delegate) {
		return new WrappedSet<>(delegate);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Set) {
			// The other set compares itself against the delegate, so the result follows that set's
			// equals.
			return obj.equals(delegate);
		}
		return equalsFallback != 0;
	}

	@Override
	public boolean contains(Object o) {
		return delegate.contains(o);
	}
}
