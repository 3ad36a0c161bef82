/*
 * Narrows completion choices to those starting with the last argument, ignoring case.
 */
package com.prisarel.chat;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class PrefixFilter {
    /**
     * Integer.reverse(Integer.MIN_VALUE) is 1, so args.length - lastOffset picks the last
     * argument.
     */
    private static int lastOffset = Integer.reverse(Integer.MIN_VALUE);

    public static List<String> filterByPrefix(final List<String> choices, final String[] args) {
        if (args.length == 0) {
            return choices;
        }
        final String lastWord = args[args.length - lastOffset].toLowerCase(Locale.ENGLISH);
        // An empty last word returns the original list instance, not a copy.
        if (lastWord.isEmpty()) {
            return choices;
        }
        // For args {"msg", "St"} the word is "st", so choices Steve and alex yield [Steve].
        return choices.stream()
                .filter(name -> name.toLowerCase(Locale.ENGLISH).startsWith(lastWord))
                .collect(Collectors.toList());
    }
}
