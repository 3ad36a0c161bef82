/*
 * Contract for objects that can be told to refresh, with no arguments and no result.
 */
package com.prisarel.chat;

public interface Refreshable {

    void refresh();
}
