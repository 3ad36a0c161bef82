/*
 * Maps string keys to MessageFragment values, iterating them in insertion order.
 */
package com.prisarel.chat;

import java.util.LinkedHashMap;

public class TagRegistry extends LinkedHashMap<String, MessageFragment> {
}
