/*
 * Immutable holder for a name and two long bounds, constructed only from within this package via
 * the Lombok-generated constructor.
 */
package com.prisarel.chat;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class ConfigHolder {

    final String name;
    final long rangeStart;
    final long rangeEnd;

}
