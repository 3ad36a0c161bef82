/*
 * Empty class marked deprecated; it has no fields or behaviour.
 */
package com.prisarel.chat;

@Deprecated
public class LegacyHolder {
}
