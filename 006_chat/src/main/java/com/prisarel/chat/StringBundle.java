/*
 * Holds a string array together with an enabled flag; the constructor is private, so instances
 * come only from the static factories.
 */
package com.prisarel.chat;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class StringBundle {
    private static int bits = 0 >>> 17 | 0 << -17;
    private final String[] values;
    private final boolean enabled;

    public static StringBundle of(String... values) {
        // Nothing reassigns bits, so it stays 0 and this overload always builds a bundle with
        // enabled false.
        return of(bits != 0, values);
    }

    public static StringBundle of(boolean enabled, String... values) {
        return new StringBundle(values, enabled);
    }
}
