/*
 * A LinkedHashMap from String keys to MessageFragment values, so iteration follows insertion
 * order.
 */
package com.prisarel.chat;

import java.util.LinkedHashMap;

public class ValueMap extends LinkedHashMap<String, MessageFragment> {}
