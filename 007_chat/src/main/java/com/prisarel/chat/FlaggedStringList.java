/*
 * Pairs a string array with a strict flag. Instances come only from the create factories, because
 * the constructor is private.
 */
package com.prisarel.chat;

public class FlaggedStringList {

    private final String[] values;
    private final boolean strict;
    private static int defaultFlag = 0 >>> 209 | 0 << -209;

    private FlaggedStringList(String[] values, boolean strict) {
        this.values = values;
        this.strict = strict;
    }

    public String[] getValues() {
        // Returns the stored array itself, which is the varargs array from create, so writes
        // through it change this list.
        return values;
    }

    public boolean isStrict() {
        return strict;
    }

    public static FlaggedStringList create(String... values) {
        return create(defaultFlag != 0, values);
    }

    public static FlaggedStringList create(boolean strict, String... values) {
        return new FlaggedStringList(values, strict);
    }
}
