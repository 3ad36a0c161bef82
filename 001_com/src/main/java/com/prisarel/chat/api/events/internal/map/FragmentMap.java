/*
 * Linked map from string keys to message fragments, keeping insertion order.
 */
package com.prisarel.chat.api.events.internal.map;

import com.prisarel.chat.MessageFragment;

import java.util.LinkedHashMap;

public class FragmentMap extends LinkedHashMap<String, MessageFragment> {
}
