/*
 * Holds a name with createdAt and updatedAt values, all final and set once by the package-private
 * constructor.
 */
package com.prisarel.chat;

public class TimingEntry {

    final long createdAt;
    final long updatedAt;
    final String name;

    TimingEntry(String name, long createdAt, long updatedAt) {
        this.name = name;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
    }
}
