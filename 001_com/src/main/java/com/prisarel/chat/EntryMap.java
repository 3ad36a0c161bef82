/*
 * Gives a named type to a LinkedHashMap from string keys to MessageFragment, so iteration follows
 * insertion order.
 */
package com.prisarel.chat;

import java.util.LinkedHashMap;

public class EntryMap extends LinkedHashMap<String, MessageFragment> {
}
