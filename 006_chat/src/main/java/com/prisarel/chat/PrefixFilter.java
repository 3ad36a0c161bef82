/*
 * Keeps the list entries that start with the last argument, ignoring case.
 */
package com.prisarel.chat;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class PrefixFilter {

    public static List<String> filterByPrefix(List<String> source, String[] args) {
        // No arguments or an empty last argument returns the same source list, not a copy.
        if (args.length == 0) {
            return source;
        } else {
            // Shift counts are taken mod 32, so 83 → 19 and -83 → 13. 2^19 >>> 19 = 1 and 2^19 <<
            // 13 overflows to 0, which gives index args.length - 1.
            String last = args[args.length - ((524288 >>> 83 | 524288 << ~83 + 1) & ~0)].toLowerCase(Locale.ENGLISH);
            if (last.isEmpty()) {
                return source;
            } else {
                return source.stream().filter(it -> it.toLowerCase(Locale.ENGLISH).startsWith(last)).collect(Collectors.toList());
            }
        }
    }
}
