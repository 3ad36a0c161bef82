/*
 * Holds an owner, a target and an untyped payload; only this package can construct it.
 */
package com.prisarel.chat;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
public class ContextHolder {

    final ChatEntry owner;
    final DataAccessor target;
    final Object payload;
}
