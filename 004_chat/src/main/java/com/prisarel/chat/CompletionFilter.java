/*
 * Filters a list of strings down to those that begin with the last element of an input array,
 * compared after English lowercasing on both sides.
 */
package com.prisarel.chat;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class CompletionFilter {

    public static List<String> filterByPrefix(List<String> list, String[] input) {
        if (input.length == 0) return list;

        String lastCmdPart = input[input.length - 1].toLowerCase(Locale.ENGLISH);
        // An empty input array or an empty last element returns the given list itself rather than
        // a new list. Example: list ["alice","Bob"] with input ["msg","AL"] gives ["alice"].
        if (lastCmdPart.isEmpty()) return list;

        return list.stream().filter(n -> n.toLowerCase(Locale.ENGLISH).startsWith(lastCmdPart)).collect(Collectors.toList());
    }
}
