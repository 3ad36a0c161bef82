package com.prisarel.chat;

/**
 * Marker interface that adds no members beyond those inherited from TypedValues.
 */
public interface TaskAware extends TypedValues {
}
