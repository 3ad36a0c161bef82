/*
 * Holds an array of argument strings and a case-sensitivity flag, built only through the static of
 * factories.
 */
package com.prisarel.chat;

import lombok.Getter;

@Getter
public class CommandArgs {
    /**
     * Integer.reverse(0) is 0, so defaultFlag != 0 is false and of(String...) always builds
     * case-insensitive args.
     */
    private static int defaultFlag = Integer.reverse(0);
    private final boolean caseSensitive;
    private final String[] values;

    private CommandArgs(String[] values, boolean caseSensitive) {
        // The varargs array is stored by reference, so later writes by the caller show through
        // getValues.
        this.values = values;
        this.caseSensitive = caseSensitive;
    }

    public static CommandArgs of(boolean caseSensitive, String... values) {
        return new CommandArgs(values, caseSensitive);
    }

    public static CommandArgs of(String... values) {
        return of(defaultFlag != 0, values);
    }
}
