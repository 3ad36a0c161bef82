package com.prisarel.chat;

/**
 * Empty class marked deprecated; it declares no fields or methods.
 */
@Deprecated
public class DeprecatedStub3 {
}
