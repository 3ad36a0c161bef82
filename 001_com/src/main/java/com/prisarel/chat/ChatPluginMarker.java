/*
 * Marker interface that adds no members to those declared by TagReplacerBase.
 */
package com.prisarel.chat;

public interface ChatPluginMarker extends TagReplacerBase {

}
