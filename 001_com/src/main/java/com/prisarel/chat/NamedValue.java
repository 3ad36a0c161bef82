/*
 * Holds a name and value pair fixed once in the constructor, with no null checks.
 */
package com.prisarel.chat;

public class NamedValue {

    final String name;
    final String value;

    public String getName() {
        return name;
    }

    public NamedValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
