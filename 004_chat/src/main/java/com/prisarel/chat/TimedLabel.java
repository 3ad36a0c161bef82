/*
 * Immutable pair of a long timestamp and a label string, exposed through Lombok getters.
 */
package com.prisarel.chat;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Getter
public class TimedLabel {

    private final long timestamp;
    private final String label;

}
