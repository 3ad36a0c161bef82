/*
 * Empty interface; implementing it only adds a type to the class.
 */
package com.prisarel.chat;

public interface MarkerTag {
}
