/*
 * Insertion-ordered map from String keys to MessageFragment values, iterating in the order entries
 * were added.
 */
package com.prisarel.chat;

import java.util.LinkedHashMap;

public class NameIndexMap extends LinkedHashMap<String, MessageFragment> {
}
