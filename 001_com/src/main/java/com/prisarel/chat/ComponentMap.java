/*
 * String-keyed map of MessageFragment values that keeps insertion order.
 */
package com.prisarel.chat;

import java.util.LinkedHashMap;

public class ComponentMap extends LinkedHashMap<String, MessageFragment> {

}
