package com.prisarel.chat;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Pairs a timestamp with a string value.
 */
@Getter
@RequiredArgsConstructor
public class TimedEntry {

    private final long timestamp;
    private final String handle;
}
