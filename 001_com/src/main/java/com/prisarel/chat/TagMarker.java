/*
 * Interface without members, usable only to tag implementing types.
 */
package com.prisarel.chat;

public interface TagMarker {
}
