/*
 * An empty class marked @Deprecated, with no members or behavior.
 */
package com.prisarel.chat;

@Deprecated
public class DeprecatedStub2 {
}
