/*
 * Declares original, whose return type T is inferred by the caller at each call site.
 */
package com.prisarel.chat;

public interface Unwrappable4 {

    <T> T original();
}
