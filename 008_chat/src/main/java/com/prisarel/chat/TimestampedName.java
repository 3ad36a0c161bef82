/*
 * Immutable pairing of a long timestamp with a name, with generated constructor and getters.
 */
package com.prisarel.chat;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
public class TimestampedName {

    private final long timestamp;
    private final String name;
}
