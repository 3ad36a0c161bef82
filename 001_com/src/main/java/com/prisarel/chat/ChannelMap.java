/*
 * Map from string keys to MessageFragment values whose iteration follows insertion order.
 */
package com.prisarel.chat;

import java.util.LinkedHashMap;

public class ChannelMap extends LinkedHashMap<String, MessageFragment> {
}
