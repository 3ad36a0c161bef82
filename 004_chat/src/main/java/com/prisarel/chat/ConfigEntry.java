/*
 * Holds a name and level from the generated constructor; count starts at baseIndex, which
 * evaluates to -1.
 */
package com.prisarel.chat;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class ConfigEntry {

    final String name;
    final int level;

    int count = baseIndex;

    private static int baseIndex = -1 >>> 17 | -1 << ~17 + 1;

}
