/*
 * Marker interface that adds nothing to ChatOptions.
 */
package com.prisarel.chat;

public interface Messenger2 extends ChatOptions {
}
