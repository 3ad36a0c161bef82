/*
 * Holds a name, an integer priority and a description, set once by a package-level constructor.
 */
package com.prisarel.chat;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class LangEntry {
    public final String name;
    public final int priority;
    public final String description;
}
