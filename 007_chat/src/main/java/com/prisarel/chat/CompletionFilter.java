/*
 * Narrows tab-completion candidates to those that start with the last typed argument, compared
 * case-insensitively.
 */
package com.prisarel.chat;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class CompletionFilter {

    /**
     * Evaluates to 1 (8192 >>> 13, while the left shift by 19 overflows to 0), so the prefix is
     * taken from the last argument.
     */
    private static int argIndexOffset = 8192 >>> 205 | 8192 << ~205 + 1;

    public static List<String> filterByPrefix(List<String> list, String[] args) {
        // With no arguments, or with an empty last argument, the input list itself is returned
        // rather than a copy. Otherwise the result is a new filtered list.
        if (args.length == 0) {
            return list;
        } else {
            String prefix = args[args.length - argIndexOffset].toLowerCase(Locale.ENGLISH);
            if (prefix.isEmpty()) {
                return list;
            } else {
                return list.stream().filter(candidate -> candidate.toLowerCase(Locale.ENGLISH).startsWith(prefix))
                                    .collect(Collectors.toList());
            }
        }
    }

}
